/*
 * Binds each AnimateItemModel to an item_animate card in the grid row. Data arrives only through
 * setData, which AnimateAdapter.configAnimate calls on each bind of the outer row. The ivLeft and
 * ivRight badges are chosen from is_free, share_unlock and the user's member_status. The play
 * marker and click handling share clickItemModel with the outer adapter.
 */
package com.ixrivio.kid.ui.animate

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.ixrivio.kid.R
import com.ixrivio.kid.model.AnimateItemModel
import com.ixrivio.kid.model.AnimateUserInfo
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseViewHolder

class AnimateListAdapter(
    private val animateAdapter: AnimateAdapter,
    private val animateClickListener: (position: Int, animateItemModel: AnimateItemModel) -> Unit

) : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * A null value is handled like a member_status other than 1 in the badge logic.
     */
    var userInfo: AnimateUserInfo? = null
    var animateList: MutableList<AnimateItemModel> = ArrayList()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return BaseViewHolder(inflater.inflate(R.layout.item_animate, parent, false))
    }

    override fun getItemCount(): Int {
        return animateList.size
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val ivImg = holder.getView<ImageView>(R.id.ivImg)
        val ivPlay = holder.getView<ImageView>(R.id.ivPlay)
        val ivLeft = holder.getView<ImageView>(R.id.ivLeft)
        val ivRight = holder.getView<ImageView>(R.id.ivRight)
        val tvTitle = holder.getView<TextView>(R.id.tvTitle)
        val tvDesc = holder.getView<TextView>(R.id.tvDesc)
        val llContainer = holder.getView<LinearLayout>(R.id.llContainer)

        val itemModel = animateList.get(position)

        tvTitle.text = itemModel.name
        tvDesc.text = itemModel.desc
        // Glide scales the thumbnail to fill the view, then rounds its corners with a 15-pixel
        // radius.
        Glide.with(ivImg.context)
            .load(itemModel.thumb).apply(RequestOptions().transforms(CenterCrop(), RoundedCorners(15)))
            .into(ivImg)


        // Holders are recycled, so both badges are reset first; an is_free of 1 or any value other
        // than 2 or 3 leaves them hidden.
        ivLeft.isVisible = false
        ivRight.isVisible = false
        if (itemModel.is_free == 1) {
            ivLeft.isVisible = false
            ivRight.isVisible = false
        } else if (itemModel.is_free == 2) {
            // Worked case: is_free 2, userInfo null and share_unlock 0 show ivRight plus ivLeft
            // with iv_share_xianmian; a negative share_unlock leaves ivLeft hidden.
            ivRight.isVisible = true

            if (userInfo != null && userInfo?.member_status == 1) {
                ivLeft.isVisible = false
            } else {
                if (itemModel.share_unlock == 0) {
                    ivLeft.setImageResource(R.drawable.iv_share_xianmian)
                    ivLeft.isVisible = true
                } else if (itemModel.share_unlock > 0) {
                    ivLeft.setImageResource(R.drawable.ic_xianmian)
                    ivLeft.isVisible = true
                }
            }
        } else if (itemModel.is_free == 3) {
            // The reverse of the branch above: here ivLeft shows only for members, with its icon
            // chosen by share_unlock being zero or positive.
            ivRight.isVisible = true
            if (userInfo != null && userInfo?.member_status == 1) {
                if (itemModel.share_unlock == 0) {
                    ivLeft.setImageResource(R.drawable.ic_share_chaoqian)
                    ivLeft.isVisible = true
                } else if (itemModel.share_unlock > 0) {
                    ivLeft.setImageResource(R.drawable.ic_chaoqian)
                    ivLeft.isVisible = true
                }
            } else {
                ivLeft.isVisible = false
            }
        }

        // The double negative reduces to equality, so only the card equal to clickItemModel shows
        // ivPlay; other cards update only when this adapter rebinds.
        ivPlay.isVisible = !(animateAdapter.clickItemModel != itemModel)

        // The position captured at bind time is the one passed to the listener.
        ivImg.setOnClickListener {
            animateAdapter.clickItemModel = itemModel

            animateClickListener.invoke(position, itemModel)
        }
    }

    /**
     * The caller's list reference is stored as is, so later changes made through it appear at the
     * next rebind.
     */
    fun setData(animateList: MutableList<AnimateItemModel>, userInfo: AnimateUserInfo?) {
        this.animateList = animateList
        this.userInfo = userInfo
        notifyDataSetChanged()
    }
}
