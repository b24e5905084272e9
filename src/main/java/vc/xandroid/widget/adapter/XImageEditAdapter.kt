/*
 * Grid cell adapter for an editable image list. Each string item is either the literal "add"
 * placeholder, shown with the add icon and its delete button set to false, or an image path loaded
 * into the cell. Every cell is sized square, so that rowCount cells plus 10pt gaps fill the design
 * width.
 */
package vc.xandroid.widget.adapter

import vc.xandroid.core.adapter.base.BaseViewHolder
import vc.xandroid.core.adapter.base.loadmore.LoadMoreView
import vc.xandroid.core.image.gilde.GlideImageView
import vc.xandroid.core.utils.ScreenAutoHelper
import vc.xandroid.widget.adapter.loadmore.SimpleLoadMoreView
import vc.xandroid.widget.image.AlphaImageButton
import vc.xiayu.xandroid.R

class XImageEditAdapter(private val rowCount:Int,private val deleteIcon: Int):XBaseAdapter<String>(R.layout.adapter_image_edit, null) {

    var isEditEnabled: Boolean = true

    override fun convert(helper: BaseViewHolder, item: String) {

        val view = helper.getView<GlideImageView>(R.id.ivIcon)

        if(item=="add"){
            helper.setGone(R.id.btnDelete,false)
            view.loadDrawable(R.mipmap.ic_image_add)
        }else{
            helper.setGone(R.id.btnDelete,isEditEnabled)
            view.load(item)
        }

        // Child clicks are registered only while editing is enabled, so with editing off neither
        // the image nor the delete button reports clicks.
        if(isEditEnabled) {
            helper.addOnClickListener(R.id.ivIcon)
            helper.addOnClickListener(R.id.btnDelete)
        }

        // Total horizontal gap in pt: 10pt per space between columns, e.g. 4 columns give 3 gaps.
        val totalGap = 10f * (rowCount - 1)


        // Example: if the design width were 750pt with rowCount 4, the gaps total 30pt, so each
        // cell is (750 - 30) / 4 = 180pt, converted to pixels.
        view.layoutParams.width = ScreenAutoHelper.getInstance()
                .pt2px((ScreenAutoHelper.getInstance().designWidth - totalGap) / rowCount).toInt()

        view.layoutParams.height = view.layoutParams.width

        // Zero keeps the delete icon already set in the layout.
        if(deleteIcon!=0)
            helper.getView<AlphaImageButton>(R.id.btnDelete).setImageResource(deleteIcon)


    }

    override fun getDefaultLoadMoreView(): LoadMoreView {
        return SimpleLoadMoreView()
    }



}
