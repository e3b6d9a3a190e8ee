/*
 * Extends the H5 web page fragment with a toolbar title that doubles as an age-bracket picker.
 * Tapping the title shows a ChooseBabyAgePopup, and choosing an entry sends its id to the page and
 * shows its text as the title. On view creation, the baby's age in months is fetched with the user
 * token to preselect the matching bracket. When that request fails, the first bracket is used
 * instead.
 */
package com.ixrivio.kid.ui.child_rearing

import android.os.Bundle
import android.view.View
import com.ixrivio.kid.controllers.UserManager
import com.ixrivio.kid.core.NormalObserver
import com.ixrivio.kid.core.ioMain
import com.ixrivio.kid.model.BabyInfoResp
import com.ixrivio.kid.R
import com.ixrivio.kid.service.UserService
import com.ixrivio.kid.ui.H5Fragment
import com.ixrivio.kid.widgets.ChooseBabyAgePopup
import com.ixrivio.kid.widgets.dropDownMenu.DropMenuBean
import com.ixrivio.kid.widgets.dropDownMenu.OnMenuSelectedListener
import org.json.JSONObject

class ChildRearingKnowLedgeFragment : H5Fragment() {
    /**
     * Built lazily because requireContext only works once the fragment is attached.
     */
    private val popup: ChooseBabyAgePopup by lazy {
        ChooseBabyAgePopup(requireContext())
    }

    companion object {
        fun newInstance(url: String, title: String): ChildRearingKnowLedgeFragment {
            val fragment = ChildRearingKnowLedgeFragment()
            val b = Bundle()
            b.putString("url", url)
            b.putString("title", title)
            fragment.arguments = b
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar.setTitleRightDrawable(requireContext().getDrawable(R.drawable.ic_toolbar_pull_down))
        toolbar.titleTextView.setOnClickListener {
            popup.show(toolbar)
        }
        popup.setOnMenuSelectedListener(object : OnMenuSelectedListener {
            override fun onSelected(view: View?, position: Int, bean: DropMenuBean) {
                selectResult(bean.id)
                toolbar.titleTextView.text = bean.text
            }

        })
        UserService.babyInfo(UserManager.instance.token).compose(ioMain(this)).subscribe(object : NormalObserver<BabyInfoResp>() {
            override fun onSuccess(data: BabyInfoResp?, code: Int, msg: String?, tag: Any?) {
                data?.also {
                    // Months map to bracket indexes 0 to 5, so 9 months gives 2, while 0, 1,
                    // anything above 36 or anything below 0 gives 0. The lookup below assumes
                    // dropMenuBeans holds at least six entries in this order.
                    val index = when (it.months) {//0-1;2-6;7-12;13-18;19-24;25-36
                        in 2..6 -> 1
                        in 7..12 -> 2
                        in 13..18 -> 3
                        in 19..24 -> 4
                        in 25..36 -> 5
                        else -> 0
                    }
                    toolbar.titleTextView.text = popup.dropMenuBeans[index].text
                    popup.setSelectIndex(index)
                }
            }

            override fun onFailure(data: BabyInfoResp?, code: Int, msg: String?, tag: Any?) {
                super.onFailure(data, code, msg, tag)
                // Relies on dropMenuBeans being non-empty, since first throws on an empty list.
                toolbar.titleTextView.text = popup.dropMenuBeans.first().text
                popup.setSelectIndex(0)
            }
        })


    }

    /**
     * Passes the chosen id to the page through the selectResult bridge handler as a JSON string
     * with a single data field, with no callback.
     */
    private fun selectResult(id: String) {
        contentView.callHandler("selectResult", JSONObject().put("data", id).toString(), null)
    }
}
