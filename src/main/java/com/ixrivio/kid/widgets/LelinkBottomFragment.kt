/*
 * A bottom sheet, 250dp tall, that lists cast devices from APP.mLelinkHelper and sends the current
 * song to the chosen one. The show overload stores the song and seek position, registers this as
 * the helper's UI listener and starts a browse. The helper's onUpdate codes then refresh the list,
 * start playback after a connect, report messages, and close the sheet once playback is confirmed.
 * Tapping a connected device plays at once, and any other device is connected first. dismiss stops
 * browsing and unregisters the listener.
 */
package com.ixrivio.kid.widgets

import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixrivio.kid.APP
import com.ixrivio.kid.R
import com.ixrivio.kid.ui.BottomSheetFragment
import com.ixrivio.kid.ui.H5Activity
import com.ixrivio.kid.utilities.Contexts
import com.ixrivio.kid.utilities.lebo.IUIUpdateListener
import com.ixrivio.kid.utilities.lebo.MessageDeatail
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo
import com.lzx.starrysky.provider.SongInfo

class LelinkBottomFragment : BottomSheetFragment(Contexts.dip(APP.instance(), 250f)), IUIUpdateListener {

    private lateinit var recycler: RecyclerView
    /**
     * Each row shows the device name in text1.
     */
    private val adapter = object : BaseQuickAdapter<LelinkServiceInfo, BaseViewHolder>(R.layout.item_lelink) {
        override fun convert(helper: BaseViewHolder, item: LelinkServiceInfo) {
            helper.setText(android.R.id.text1, item.name)
        }
    }.apply {
        onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {

            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
                val info = adapter.getItem(position)
                // An already connected device plays straight away with the spinner shown. Any
                // other device is connected, and playback waits for code 10 in onUpdate.
                if (APP.mLelinkHelper.connectInfos.contains(info)) {
                    APP.mLelinkHelper.playNetMedia(songInfo, 102, null)
                    progress.showLoading()
                } else {
                    APP.mLelinkHelper.connect(info as LelinkServiceInfo)
                }
            }
        }
    }
    /**
     * lazy defers requireContext until first use, since calling it before the fragment is attached
     * would throw.
     */
    private val progress: ProgressLoading by lazy {
        ProgressLoading(
            requireContext()
        )
    }
    /**
     * Stays null until the show overload runs; playNetMedia then receives null.
     */
    private var songInfo: SongInfo? = null
    /**
     * Seek target applied after code 20 reports success.
     */
    private var position: Int = 0
    override val layoutResId: Int
        get() = R.layout.fragment_lelink

    override fun initView() {
        recycler = rootView.findViewById(R.id.recycler)
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.addItemDecoration(DividerDecoration(Color.GRAY, 1))
        recycler.adapter = adapter
        rootView.findViewById<View>(R.id.close).setOnClickListener { dismiss() }
        rootView.findViewById<View>(R.id.search).setOnClickListener { browse() }
        rootView.findViewById<TextView>(R.id.tips).setOnClickListener {
            H5Activity.start(
                requireContext(),
                "https://help.example/#/SinglePage?id=47",
                ""
            )
        }
    }

    /**
     * Use this overload rather than plain show() so songInfo and position are set; the listener
     * registered here is removed in dismiss().
     */
    fun show(manager: FragmentManager, tag: String?, songInfo: SongInfo, position: Int) {
        super.show(manager, tag)
        this.songInfo = songInfo
        this.position = position
        APP.mLelinkHelper.addUIUpdateListener(this)
        browse()
    }

    private fun browse() {
        // Empties the list first so devices from an earlier browse don't linger until new results
        // arrive.
        adapter.setNewData(null)
        APP.mLelinkHelper.browse(0)
    }

    override fun onUpdate(what: Int, deatail: MessageDeatail) {
        when (what) {
            1 -> {
                // Replaces the list with the helper's infos, then appends connected devices so
                // they stay listed even when the browse result lacks them.
                adapter.setNewData(APP.mLelinkHelper.infos)
                APP.mLelinkHelper.connectInfos.apply {
                    if (isNotEmpty()) {
                        APP.mLelinkHelper.connectInfos.forEach {
                            // The contains check keeps a connected device from appearing twice.
                            if (!adapter.data.contains(it)) {
                                adapter.addData(it)
                            }
                        }
                    }
                }
            }
            // Shows only connected devices; with none, a long toast is shown and the list stays
            // empty.
            3 -> {
                adapter.setNewData(null)
                APP.mLelinkHelper.connectInfos.apply {
                    if (isNotEmpty()) {
                        adapter.addData(APP.mLelinkHelper.connectInfos)
                    } else {
                        Contexts.showLongToast(APP.instance(), "未搜索到能投屏的设备")
                    }
                }
            }
            10 -> {
                // Same call as the tap path on a connected device, so either route ends in code
                // 20.
                APP.mLelinkHelper.playNetMedia(songInfo, 102, null)
                progress.showLoading()
            }
            // Codes 2 and 12 just surface the helper's message text.
            2,
            12 -> {
                Contexts.showLongToast(APP.instance(), deatail.text)
            }
            20 -> {
                // Stops the spinner started by either playNetMedia path before seeking and
                // closing.
                progress.hideLoading()
                // A seek is sent only for a positive position.
                if(position>0){
                    APP.mLelinkHelper.seekTo(position)
                }
                Contexts.showLongToast(APP.instance(), "投屏成功")
                dismiss()
            }
            26 -> {
                Contexts.showLongToast(APP.instance(), deatail.text)
            }
        }
    }

    /**
     * dismissAllowingStateLoss avoids the exception plain dismiss would throw after state is
     * saved. The close button and the code 20 path both end here, so browsing stops and the
     * listener is removed.
     */
    override fun dismiss() {
        super.dismissAllowingStateLoss()
        APP.mLelinkHelper.stopBrowse()
        APP.mLelinkHelper.removeUIUpdateListener(this)
    }
}
