/*
 * Shows payment methods inside the given LinearLayout, folded to the first two plus a toggle row
 * until expanded. updatePaymentMethods is the entry point. When the new list has the same recharge
 * types in the same order and a selection is given, it keeps the views and only refreshes data and
 * radio/discount state through updateSelectedType. Otherwise it clears everything, inflates one
 * view per recharge and lays them out with refreshViews. Item clicks only report a type to
 * onPaymentMethodClick; the drawn selection changes only through updatePaymentMethods or
 * updateSelectedType.
 */
package payment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.DebugConfig
import app.density.ViewUtils
import app.pricing.CouponFormatter
import app.resource.DrawableIds
import app.resource.LayoutIds
import app.resource.ViewIds
import app.theme.StringRes2
import app.unlock.stat.StringResources
import cashier.PvRecharge
import com.torbedor.read.welriria.PvLOG
import image.fetch

/**
 * 支付方式列表组件
 * 管理支付方式列表的展示和交互，收起时最多显示2个项目，超过时显示"展开"按钮
 * 业务逻辑：
 * 同一类型支付方式视为相同一项，不新建View，只更新选中状态
 * 选中状态在Item的点击事件中通过回调处理
 * 只有充值List有更改的时候才移除掉所有的View重新创建并显示；如果List没变，只需要更新选中状态的值
 * 展开时显示全部支付项，不再显示"展开"按钮
 */
class PaymentMethodView(
    private val container: LinearLayout,
    private val onPaymentMethodClick: (Int) -> Unit
) {
    /**
     * 支付方式项数据类
     */
    private data class PvPaymentMethodItem(
        val recharge: PvRecharge,
        val view: View
    )

    private val context: Context = container.context
    /**
     * Kept in the order of the recharge list that built them; isSameList and the copy loop rely on
     * index i matching the incoming list.
     */
    private val items = mutableListOf<PvPaymentMethodItem>()
    private var isExpanded = false
    /**
     * Null means no item is drawn as selected.
     */
    private var selectedType: Int? = null


    companion object {
        // 收起时最大显示数量
        private const val MAX_VISIBLE_ITEMS = 2
    }

    /**
     * A new toggle row is inflated on every collapsed refresh. Because refreshViews adds it only
     * while collapsed, it disappears once clicked.
     */
    private fun createToggleView(): View {
        val view = LayoutInflater.from(context)
            .inflate(LayoutIds.n, container, false)

        view.setOnClickListener {
            toggleExpanded()
        }

        return view
    }

    /**
     * 创建支付方式项 View，并设置点击事件
     */
    private fun createRechargeView(recharge: PvRecharge): View {
        val itemView = LayoutInflater.from(context)
            .inflate(LayoutIds.m, container, false)

        val ivRadio = itemView.findViewById<ImageView>(ViewIds.E0)!!
        val ivIcon = itemView.findViewById<ImageView>(ViewIds.C0)!!
        val ivDiscount: TextView = itemView.findViewById<TextView>(ViewIds.v2)!!

        // The local drawable, chosen by type, is the placeholder and error image, so the item
        // still shows an icon if imgUrl fails to load.
        val iconRes = getRechargeIconRes(recharge.rechargeType)

        ivIcon.fetch(recharge.imgUrl) {
            placeholder(iconRes)
            error(iconRes)
        }

        val isCurSelect = selectedType != null && recharge.rechargeType == selectedType
        updateRadioAndDiscount(ivRadio, ivDiscount, isCurSelect, recharge.selectedGearDifferential)

        // Clicking the already-selected item does nothing, and the view never marks itself
        // selected here.
        itemView.setOnClickListener {
            if (selectedType == null || selectedType != recharge.rechargeType) {
                onPaymentMethodClick(recharge.rechargeType)
            }
        }

        return itemView
    }

    private fun getRechargeIconRes(rechargeType: Int): Int {
        return if (rechargeType == 36) {
            DrawableIds.j
        } else {
            DrawableIds.l
        }
    }


    /**
     * 比较传入的充值List与当前list是否一致（类型相同则视为相同）
     *
     * @param newList 新的充值列表
     * @return true表示列表内容相同，false表示不同
     */
    private fun isSameList(newList: List<PvRecharge>): Boolean {
        // Types are compared position by position: [36, 5] against [5, 36] counts as different.
        // Two empty lists count as the same.
        if (items.size != newList.size) return false

        return items.zip(newList).all { (item, newRecharge) ->
            item.recharge.rechargeType == newRecharge.rechargeType
        }
    }


    /**
     * The discount text appears on every item with a non-empty differential, whether it is
     * selected or not.
     */
    private fun updateRadioAndDiscount(ivRadio: ImageView, tv: TextView, isSelected: Boolean, selectedDifferential: String?) {
        if (isSelected) {
            ivRadio.setImageResource(DrawableIds.f)
        } else {
            ivRadio.setImageResource(DrawableIds.g)
        }

        if (!selectedDifferential.isNullOrEmpty()) {
            val payDiText = CouponFormatter.wrapBidi(selectedDifferential)
            tv.text = StringResources.getFormattedString(StringRes2.u0, payDiText)
            ViewUtils.setVisible(tv)
        } else {
            ViewUtils.setInvisible(tv)
        }
    }


    /**
     * 更新选中状态（不重建 View，只调用更新方法）
     */
    private fun updateItemSelection(item: PvPaymentMethodItem, isSelected: Boolean, selectedDifferential: String?) {
        val ivRadio = item.view.findViewById<ImageView>(ViewIds.E0)!!
        val ivDiscount: TextView = item.view.findViewById<TextView>(ViewIds.v2)!!
        updateRadioAndDiscount(ivRadio, ivDiscount, isSelected, selectedDifferential)
    }

    /**
     * 更新容器可见项（核心布局逻辑）
     * 1. 对要显示的每个项从它的ViewParent中移除，然后放到Container中添加显示
     * 2. 如果超过2个且未展开，则在最后添加一个"展开"按钮View
     */
    private fun refreshViews() {
        container.removeAllViews()

        val totalCount = items.size

        if (totalCount == 0) {
            container.requestLayout()
            return
        }

        // Example: with 5 items, collapsed shows items 0 and 1 plus the toggle row, which is 3
        // children; expanded shows all 5 with no toggle. With 2 or fewer items, isExpanded has no
        // effect.
        val itemsToShow = when {
            totalCount <= MAX_VISIBLE_ITEMS -> items // 不展开按钮，显示所有
            isExpanded -> items
            else -> items.take(MAX_VISIBLE_ITEMS)
        }

        itemsToShow.forEach { item ->
            (item.view.parent as? ViewGroup)?.removeView(item.view)
            container.addView(item.view)
        }

        if (totalCount > MAX_VISIBLE_ITEMS && !isExpanded) {
            val toggleView = createToggleView()
            container.addView(toggleView)
        }

        // Runs after this call returns, so the logged height is read later than the synchronous
        // log below.
        container.post {
            container.requestLayout()
            if (DebugConfig.isDebug) {
                PvLOG.logDebug(
                    "HalfScreenPay_PaymentMethod",
                    "updateVisibility completed: totalCount=$totalCount, displayCount=${itemsToShow.size}, containerHeight=${container.height}"
                )
            }
        }

        if (DebugConfig.isDebug) {
            PvLOG.logDebug(
                "HalfScreenPay_PaymentMethod",
                "updateVisibility: totalCount=$totalCount, itemsToShow=${itemsToShow.size}, isExpanded=$isExpanded"
            )
        }
    }

    /**
     * Drops views and data and folds the list; selectedType is left unchanged.
     */
    fun clear() {
        container.removeAllViews()
        items.clear()
        isExpanded = false
    }

    /**
     * 切换展开/收起状态，重新平铺View
     */
    fun toggleExpanded() {
        // Calling this from outside is the only way to fold an expanded list, since no toggle row
        // is shown while it is expanded.
        isExpanded = !isExpanded
        if (DebugConfig.isDebug) {
            PvLOG.logDebug("HalfScreenPay_PaymentMethod", "toggleExpanded: isExpanded=$isExpanded")
        }
        refreshViews()
    }

    /**
     * 更新支付方式列表
     * 主流程逻辑：
     * 1. 比较列表内容是否相同
     * 2. 相同：只更新选中状态
     * 3. 不同：重建所有View并显示
     * 
     * @param rechargeList 充值选项列表
     * @param selectedType 当前选中的支付类型（可能为 null）
     */
    fun updatePaymentMethods(rechargeList: List<PvRecharge>, selectedType: Int?) {
        if (DebugConfig.isDebug) {
            PvLOG.logDebug(
                "HalfScreenPay_PaymentMethod",
                "updatePaymentMethods: size=${rechargeList.size}, selectedType=$selectedType"
            )
        }

        // 处理 selectedType 为 null 的情况，只有在列表内容相同时才更新选中状态
        // 注意：updateSelectedType 需要non-null，如果为 null 则不更新选中状态
        if (isSameList(rechargeList) && selectedType != null) {
            // 列表内容相同：只需要更新选中状态
            if (DebugConfig.isDebug) {
                PvLOG.logDebug("HalfScreenPay_PaymentMethod", "列表内容相同，只更新选中状态: $selectedType")
            }
            // Types are equal here, so the kept views stay valid. The fresh recharge objects let
            // updateSelectedType read current selectedGearDifferential values.
            for (i in items.indices) items[i] = items[i].copy(recharge = rechargeList[i])
            updateSelectedType(selectedType)
            return
        }

        // 列表内容不同：需要重建所有 View 并显示
        if (DebugConfig.isDebug) {
            // This path is also reached when the types match but selectedType is null, so every
            // view is rebuilt with none selected.
            PvLOG.logDebug("HalfScreenPay_PaymentMethod", "列表内容变化，重建所有 View")
        }
        
        // 清空旧数据
        clear()

        if (rechargeList.isEmpty()) {
            return
        }

        // 设置新的选中状态（可能为 null）
        this.selectedType = selectedType

        // 创建新的 View
        rechargeList.forEach { recharge ->
            val itemView = createRechargeView(recharge)
            items.add(PvPaymentMethodItem(recharge, itemView))
        }

        refreshViews()
    }


    /**
     * 只更新选中状态（不刷新列表内容）
     * 直接调用更新方法更新视图（不重建 View）
     * 不做展开按钮的显示和隐藏（由 refreshViews 处理）
     */
    fun updateSelectedType(selectedType: Int) {
        if (DebugConfig.isDebug) {
            PvLOG.logDebug(
                "HalfScreenPay_PaymentMethod",
                "updateSelectedType: ${this.selectedType} -> $selectedType"
            )
        }

        // The differential comes from each item's stored recharge, which is taken from the latest
        // list passed to updatePaymentMethods.
        this.selectedType = selectedType

        // 直接调用更新方法更新视图，不重建 View
        items.forEach { item ->
            val isSelected = item.recharge.rechargeType == selectedType
            // Every item is redrawn, not only the old and new selections.
            updateItemSelection(item, isSelected, item.recharge.selectedGearDifferential)
        }
    }

}
