/*
 * Shows a payment panel inside a full-screen dialog with a single shared instance, and turns the
 * user's choice into a payment or a cancellation. showSinglePayDialog stores the config and
 * activity and then shows the dialog. onCreate fills the labels, sizes the square panel, slides it
 * up, and arms the outside-tap check. The list of payment methods is filled only when the slide-up
 * ends. Cancel, a row tap or an outside tap each clear isContinueClick and slide the panel down,
 * and when that animation ends the dialog is dismissed and the shared instance is cleared.
 */
package com.pririzo.paylib.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pririzo.core.util.ResUtils;
import com.pririzo.paylib.YHPayment;
import com.pririzo.paylib.config.PayItemInfo;

import java.util.List;

public class PayDialog extends Dialog {

    /**
     * Shared by the static show and close methods. Because it is cleared after dismissal, the next
     * show builds a new dialog, and its onCreate reads the new config.
     */
    private static PayDialog dialog;
    private Activity activity;
    /**
     * Gate for user actions: it is set true at the end of onCreate and false by cancel, a row tap
     * or an outside tap. Later taps during the 200 ms closing slide therefore neither pay nor
     * report a second cancel.
     */
    private boolean isContinueClick;
    /**
     * Holds the tapped row's list id while doPay runs, then goes back to -1.
     */
    private int selectPayID;

    private PayDialogConfig config;

    private RelativeLayout payUi;


    /**
     * 显示单例窗口
     */
    public static void showSinglePayDialog(Activity activity, PayDialogConfig config){
        if(dialog == null){
            dialog = new PayDialog(activity);
        }
        // Both fields are set before show because onCreate and the listeners read them.
        dialog.config = config;
        dialog.activity = activity;
        dialog.show();
    }

    /**
     * 关闭单例窗口
     */
    public static void closeSinglePayDialog(){
        if(dialog != null) {
            dialog.dismiss();
        }
        // This is also reached from the end of the closing animation, so the next
        // showSinglePayDialog starts fresh.
        dialog = null;
    }


    public PayDialog(Context context) {
        super(context, ResUtils.getResourseId(context, "style", "PayDialog"));
    }

    //创建窗口
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initPayDialog sets the content view that later lookups need, and
        // initPayUi sets the panel height that showPayUiAnimate reads.
        initPayDialog();
        initPayUi();
        showPayUiAnimate();
        setOutsidePayUiClick();
        isContinueClick = true;
    }




    /**
     * 初始化
     */
    private void initPayDialog() {
        setContentView(ResUtils.getResourseId(getContext(),"layout",isPad(getContext())? "yh_pay_ipad":"yh_pay"));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // With both off, the only ways out are the cancel button, the outside-tap check and a row
        // tap.
        setCanceledOnTouchOutside(false);
        setCancelable(false);//无法通过返回键取消
        //设置显示商品名称
        TextView pay_shop_name = (TextView) findView("pay_shop_name");
        if(pay_shop_name != null){
            pay_shop_name.setText(config.getName());
        }
        //设置商品价格
        TextView pay_shop_price = (TextView) findView("pay_shop_price");
        if(pay_shop_price != null){
            pay_shop_price.setText("￥" + config.getPrice());
            if(isPad(getContext())){
                pay_shop_price.setTextSize(20);
            }else{
                pay_shop_price.setTextSize(30);
            }
        }
        //设置收款方
        TextView pay_payee = (TextView) findView("pay_payee");
        if(pay_payee != null){
            // A languageId of 1 picks the Chinese labels and any other value picks English.
            pay_payee.setText((config.getLanguageId() == 1) ? "收款方" : "Payee");//中文
        }
        TextView pay_payee_name = (TextView) findView("pay_payee_name");
        if(pay_payee_name != null){
            // Both branches set the same text and differ only in size: 16 on large screens and 14
            // otherwise.
            if(isPad(getContext())){
                pay_payee_name.setText("示例科技");
                pay_payee_name.setTextSize(16);
            }else{
                pay_payee_name.setText("示例科技");
                pay_payee_name.setTextSize(14);
            }
        }
        //设置取消按钮
        Button pay_cancel = (Button) findView("pay_cancel");
        pay_cancel.setText((config.getLanguageId() == 1) ? "取消支付" : "Cancel Payment");//中文
        pay_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isContinueClick = false;
                closePayUiAnimate();
                // Cancellation goes to the callback right away as error 10110 with the product id
                // and payload, while the panel is still sliding out.
                config.callback.onError(10110, "Cancel the payment", config.productId, config.payload, null, null);
            }
        });
    }

    /**
     *  初始化支付面板尺寸
     */
    private void initPayUi(){
        if(payUi == null){
            payUi = (RelativeLayout) findView("pay_ui");
        }
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        int width = 0;
        if(isPad(getContext())){
            // On large screens the panel scales from 750 by the long side over 1334. For example,
            // a 2048 long side gives 2048/1334 ≈ 1.535 and a width of ceil(1151.4) = 1152. A 1024
            // long side gives 1024/1334 ≈ 0.768 and a width of 576.
            int pad = isScreenChange() ? display.getWidth() : display.getHeight();
            float per = pad * 1.0f / 1334;
            width = (int) Math.ceil(750 * per);
        }else {
            // Phones use the short side, for example 1080 on a 1080x2340 display.
            width = (display.getWidth() > display.getHeight()) ? display.getHeight() : display.getWidth();
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) payUi.getLayoutParams();
        params.width = width;
        // The panel is square, so its height equals its width.
        params.height = width;
        payUi.setLayoutParams(params);
    }

    /**
     * 是否横屏
     */
    public boolean isScreenChange() {
        return getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 是否为pad
     * */
    private boolean isPad(Context context){
        // Screens in the LARGE or XLARGE size bucket count as large and get the pad layout and
        // sizes.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     *  设置商品列表
     */
    private void pushShopItems(){
        ListView pay_items = (ListView) findView("pay_items");
        if(pay_items != null) {
            // The style name is chosen by language and passed through to getPayItemInfoList
            // unchanged.
            String style =  (config.getLanguageId() == 1) ?  "siyuanA": "siyuanB";
            List<PayItemInfo> items = YHPayment.getInstance().getPayItemInfoList(getContext(),config.getLanguageId(),style);
            PayItemAdapter adapter = new PayItemAdapter(items, activity);
            pay_items.setAdapter(adapter);
        }
        pay_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (isContinueClick == true) {
                    // The id comes from PayItemAdapter.getItemId, so it is the PayItemInfo id and
                    // not the row position.
                    selectPayID = (int) id;
                    YHPayment.getInstance().doPay(selectPayID, activity, config.getProductId(), config.isConsumable(), config.getExtra(), config.getPayload(), config.callback);
                }
                // This runs whether or not a payment was started, so every tap closes the panel.
                selectPayID = -1;
                closePayUiAnimate();
                isContinueClick = false;
            }
        });
    }
    /**
     *  获取当前视图布局的空间对象
     *  @param name 名字
     * */
    private View findView(String name){
        // Ids are resolved by resource name through ResUtils, so layouts only need matching id
        // names.
        return findViewById(ResUtils.getResourseId(getContext(),"id",name));
    }

    /**
     *  点击支付面板外部时取消支付
     * */
    private void setOutsidePayUiClick(){
        RelativeLayout payUiBase = findViewById(ResUtils.getResourseId(getContext(),"id","pay_ui_base"));
        if(payUiBase != null) {
            payUiBase.setOnTouchListener((v, event) -> {
                if (isContinueClick && event.getAction() == MotionEvent.ACTION_UP) {
                    Display display = getWindow().getWindowManager().getDefaultDisplay();
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) payUi.getLayoutParams();
                    // This assumes the panel is centred horizontally and sits on the bottom edge.
                    // For example, on a 1080x1920 display with a 1080 panel, startX is 0 and
                    // startY is 840, so a release at y=500 cancels.
                    int startX = (display.getWidth() - params.width) / 2;
                    int startY = display.getHeight() - params.height;
                    if (event.getX() < startX || event.getX() > startX + params.width || event.getY() < startY) {
                        closePayUiAnimate();
                        isContinueClick = false;
                        config.callback.onError(10110, "Cancel the payment", config.productId, config.payload, null, null);
                    }
                }
                // Returning true consumes every touch on the base, including touches that do not
                // cancel.
                return true;
            });
        }
    }

    /**
     *  打开支付内容动画
     * */
    private void showPayUiAnimate(){
        if(payUi == null){
            return;
        }
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        int width = (display.getWidth() > display.getHeight()) ? display.getHeight() : display.getWidth();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) payUi.getLayoutParams();
        // The slide runs vertically from width down to width minus the panel height. On a phone
        // these are equal, so a 1080 panel moves from 1080 to 0. On a large screen, a short side
        // of 1536 with a 1152 panel moves from 1536 to 384.
        TranslateAnimation am = new TranslateAnimation(0,0,width,width - params.height);
        am.setDuration(200);
        am.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Filling the list only after the slide ends keeps rows from appearing before the
                // panel is in place.
                pushShopItems();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        payUi.startAnimation(am);
    }

    /**
     * 关闭支付内容动画
     * */
    private void closePayUiAnimate(){
        if(payUi == null){
            return;
        }
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        int width = (display.getWidth() > display.getHeight()) ? display.getHeight() : display.getWidth();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) payUi.getLayoutParams();
        // This is the reverse of the opening slide, for example 0 to 1080 on a 1080 phone.
        TranslateAnimation am = new TranslateAnimation(0,0,width - params.height,width);
        am.setDuration(200);
        am.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The dialog is dismissed only once the panel has slid out of view.
                closeSinglePayDialog();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        payUi.startAnimation(am);
    }


}
