// Stand-in for StarrySky (com.lzx.starrysky): holds the Valid hooks run before each play, in order,
// and the image loader (kept only: the stand-in shows no notification artwork).
package com.lzx.starrysky.registry;

import com.lzx.starrysky.delayaction.Valid;
import com.lzx.starrysky.imageloader.ImageLoaderStrategy;

import java.util.ArrayList;
import java.util.List;

public class StarrySkyRegistry {
    public final List<Valid> valids = new ArrayList<>();
    public ImageLoaderStrategy imageLoader;

    public void appendValidRegistry(Valid valid) {
        valids.add(valid);
    }

    public void registryImageLoader(ImageLoaderStrategy loader) {
        imageLoader = loader;
    }
}
