// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): a tab title (a View).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    void onSelected();

    void onDeselected();
}
