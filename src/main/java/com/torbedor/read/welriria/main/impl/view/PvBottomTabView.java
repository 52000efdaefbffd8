/*
 * Bottom tab bar for the main screen. It inflates a layout with four tabs (store, recommend,
 * bookrack, mine) plus a benefit button, highlights one tab by index, and reports clicks through
 * OnTabClickListener. The benefit button's visibility and animation are set from the
 * WelfareTabMode value read once at construction, and can be changed later with
 * refreshBenefitButton. dispatchTouchEvent watches every gesture: one that turns into a horizontal
 * drag is taken away from the child buttons and forwarded to MainTabProvider2's touch event stream
 * instead of producing a click.
 */
package com.torbedor.read.welriria.main.impl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.torbedor.read.welriria.PvLOG;
import com.torbedor.read.welriria.main.api.provider.PvIMainTabProvider;
import com.torbedor.read.welriria.main.impl.config.PvBenefitTabConfigManager;

import java.util.ArrayList;
import java.util.List;

import app.main.provider.MainTabProvider2;
import resources.R;
import welfare.WelfareTabMode;

public class PvBottomTabView extends FrameLayout implements View.OnClickListener {
    /**
     * Parallel to textViews, in the order initView adds them: index 0 store, 1 recommend, 2
     * bookrack, 3 mine. setSelectedTab relies on this order.
     */
    private List<ImageView> iconViews;
    private List<TextView> textViews;
    /**
     * Red dot on the mine tab, toggled only by setMineRedDotVisible.
     */
    private View mineRedDot;

    // 福利Tab相关视图
    private LinearLayout benefitButton;
    private ImageView benefitIcon;
    private LottieAnimationView benefitAnimation;

    /**
     * Null until setOnTabClickListener is called; while it is null, onClick drops every click.
     */
    private OnTabClickListener listener;

    public PvBottomTabView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PvBottomTabView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(@NonNull Context context) {
        // attachToRoot is true, so the returned view is this FrameLayout and each findViewById
        // below searches its freshly inflated children.
        View view = LayoutInflater.from(context).inflate(R.layout.pv_main_bottom_tab_view, this, true);

        LinearLayout mStorelayout = view.findViewById(R.id.pv_main_bottom_btn_store);
        ImageView storeicon = view.findViewById(R.id.pv_main_bottom_img_store);
        TextView storetext = view.findViewById(R.id.pv_main_bottom_txt_store);
        mStorelayout.setOnClickListener(this);

        LinearLayout mRecommendlayout = view.findViewById(R.id.pv_main_bottom_btn_recommend);
        ImageView mRecommendicon = view.findViewById(R.id.pv_main_bottom_img_recommend);
        TextView mRecommendtext = view.findViewById(R.id.pv_main_bottom_txt_recommend);
        mRecommendlayout.setOnClickListener(this);

        LinearLayout mCollectiontlayout = view.findViewById(R.id.pv_main_bottom_btn_bookrack);
        ImageView mCollectionicon = view.findViewById(R.id.pv_main_bottom_img_bookrack);
        TextView mCollectionText = view.findViewById(R.id.pv_main_bottom_txt_bookrack);
        mCollectiontlayout.setOnClickListener(this);

        RelativeLayout mMinelayout = view.findViewById(R.id.pv_main_bottom_btn_mine);
        ImageView mMineicon = view.findViewById(R.id.pv_main_bottom_img_mine);
        TextView mMineText = view.findViewById(R.id.pv_main_bottom_txt_mine);
        mineRedDot = view.findViewById(R.id.pv_main_bottom_img_mine_dot);
        mMinelayout.setOnClickListener(this);

        // 初始化福利按钮
        benefitButton = view.findViewById(R.id.pv_main_bottom_btn_benefit);
        benefitIcon = view.findViewById(R.id.pv_main_bottom_img_benefit);
        benefitAnimation = view.findViewById(R.id.pv_main_bottom_anim_benefit);
        benefitButton.setOnClickListener(this);
        // 初始状态设置
        WelfareTabMode config =
                PvBenefitTabConfigManager.INSTANCE.getRuleFlow().getValue();

        // The flow's current value is read once as a snapshot, and later rule changes are not
        // observed here. isWelfareTabVisible decides whether the button shows, and isHasWelfareTab
        // decides whether it animates.
        refreshBenefitButton(config.isWelfareTabVisible(), config.isHasWelfareTab());
        PvLOG.logDebug("Tab_main",
                "初始化，福利Tab规则: " +config+", 是否显示底部Tab: " + config.isWelfareTabVisible());

        iconViews = new ArrayList<>();
        iconViews.add(storeicon);
        iconViews.add(mRecommendicon);
        iconViews.add(mCollectionicon);
        iconViews.add(mMineicon);

        textViews = new ArrayList<>();
        textViews.add(storetext);
        textViews.add(mRecommendtext);
        textViews.add(mCollectionText);
        textViews.add(mMineText);
    }

    /**
     * Marks the tab at position selected and clears the others in both lists, so icon and label
     * selectors switch together. A position outside 0..3, for example -1, leaves all four
     * unselected. The benefit button is in neither list and is never marked.
     */
    public void setSelectedTab(int position) {
        for (int i = 0; i < iconViews.size(); i++) {
            iconViews.get(i).setSelected(position == i);
        }

        for (int i = 0; i < textViews.size(); i++) {
            textViews.get(i).setSelected(position == i);
        }
    }

    // 福利按钮显示控制方法
    public void refreshBenefitButton(boolean shouldShow, boolean hasAnimation) {
        if (benefitButton != null) {
            PvLOG.logDebug("Tab_main",
                    "刷新福利按钮显示状态: " + shouldShow+" 是否显示动画："+hasAnimation);
            if (shouldShow) {
                benefitButton.setVisibility(VISIBLE);
                if (hasAnimation) {
                    // 显示动画图标
                    benefitIcon.setVisibility(GONE);
                    benefitAnimation.setVisibility(VISIBLE);
                    benefitAnimation.playAnimation();
                } else {
                    // 显示静态图标
                    benefitIcon.setVisibility(VISIBLE);
                    benefitAnimation.setVisibility(GONE);
                    benefitAnimation.pauseAnimation();
                }
            } else {
                benefitButton.setVisibility(GONE);
                // 隐藏时停止动画
                benefitAnimation.pauseAnimation();
            }
        }
    }


    // 设置 Mine 项的红点显示状态
    public void setMineRedDotVisible(boolean visible) {
        // When the dot view is absent, a warning is logged instead of throwing.
        if (mineRedDot != null) {
            mineRedDot.setVisibility(visible ? VISIBLE : GONE);
            PvLOG.logDebug("PvBottomTabView", "设置 Mine 红点显示状态: " + (visible ? "显示" : "隐藏"));
        } else {
            PvLOG.logWarn("PvBottomTabView", "Mine 红点视图未初始化，无法设置显示状态");
        }
    }

    // 定义点击区域监听器接口
    public interface OnTabClickListener {
        void onTabClick(View view, int position);
        void onBenefitClick(View view);
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.listener=listener;
    }

    // 处理所有点击事件（包括福利Tab）
    @Override
    public void onClick(View view) {
        if (listener == null) return;

        int viewId = view.getId();
        if (viewId == R.id.pv_main_bottom_btn_benefit) {
            listener.onBenefitClick(view);
        } else {
            // -1 marks an id that matches none of the four tabs, so no onTabClick is sent for it.
            int position = -1;
            if (viewId == R.id.pv_main_bottom_btn_store) {
                position = PvIMainTabProvider.PvTab.MainStore.getIndex();
            } else if (viewId == R.id.pv_main_bottom_btn_recommend) {
                position = PvIMainTabProvider.PvTab.MainRecommend.getIndex();
            } else if (viewId == R.id.pv_main_bottom_btn_bookrack) {
                position = PvIMainTabProvider.PvTab.MainCollect.getIndex();
            } else if (viewId == R.id.pv_main_bottom_btn_mine) {
                position = PvIMainTabProvider.PvTab.MainMine.getIndex();
            }

            if (position != -1) {
                listener.onTabClick(view, position);
            }
        }
    }

    // 横向拖动时拦截事件并转发
    private int mDownX;
    private int mDownY;
    /**
     * True from the first MOVE that counts as a horizontal drag until the next DOWN resets it.
     */
    boolean iDrag = false;
    /**
     * Zero means not loaded yet; the value is filled lazily from ViewConfiguration on the first
     * MOVE.
     */
    private int touchSlop;
    @Override
    public boolean dispatchTouchEvent(MotionEvent evt) {
        if (evt.getAction() == MotionEvent.ACTION_DOWN) {
            // Raw screen coordinates are used, so the measured distances stay the same if the bar
            // itself moves during the gesture.
            mDownX = (int) evt.getRawX();
            mDownY = (int) evt.getRawY();
            iDrag = false;
        }
        if (evt.getAction() == MotionEvent.ACTION_MOVE) {
            if(touchSlop==0) {
                touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                PvLOG.logError("jdoe", "dispatchTouchEvent=touchSlop="+touchSlop);
            }
            int currentX = (int) evt.getRawX();
            int currentY = (int) evt.getRawY();
            int dx = Math.abs(currentX - mDownX);
            int dy = Math.abs(currentY - mDownY);
            // A move counts as a drag only when x travel exceeds both y travel and the slop.
            // Example: down at (100, 500) and move to (140, 510) gives dx = 40 and dy = 10, which
            // is a drag if the slop is 16. A move to (110, 540) gives dx = 10 < dy = 30 and stays
            // a normal touch.
            if (dx > dy && dx > touchSlop) {
                if (!iDrag) {
                    // Sent once per gesture. A copy of the event with action CANCEL makes the
                    // children drop their pressed state before dispatch to them stops. The copy
                    // came from the pool via obtain, so it is recycled right after use.
                    MotionEvent cancel = MotionEvent.obtain(evt);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                iDrag = true;
                // Every drag MOVE is offered to the shared flow. tryEmit does not suspend, and any
                // exception is swallowed so touch handling continues.
                try{MainTabProvider2.INSTANCE.getTouchEvents().tryEmit(evt);}catch (Exception ex){}
            }
        }
        if(evt.getAction()==MotionEvent.ACTION_UP){
            // UP is forwarded only for a drag, so the receiver sees the end of each gesture it
            // received MOVEs for.
            if (iDrag) {
                try{MainTabProvider2.INSTANCE.getTouchEvents().tryEmit(evt);}catch (Exception ex){}
            }
        }
        // Once a drag is detected child buttons get a CANCEL, then the short-circuit skips super, so
        // they get no further MOVE or UP and no tab click fires for that gesture.
        return iDrag || super.dispatchTouchEvent(evt);
    }
}
