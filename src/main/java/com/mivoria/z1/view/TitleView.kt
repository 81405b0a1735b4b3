/*
 * Builds a reusable title bar by inflating title_layout into this RelativeLayout and caching its
 * child views, then offers setters that change the text, icons, visibility and background of those
 * children. Every constructor runs initView. It wires the back, home-name, back-text and function
 * clicks to one OnTitleItemClickListener that is set later with setTitleListener, so clicks before
 * that call do nothing. Each setter dereferences the cached children with !!, so they rely on
 * initView having run. The title, right-hand text and right-hand image start hidden, and each
 * setter that fills one also makes it visible.
 */
package com.mivoria.z1.view

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.mivoria.z1.R
import com.mivoria.z1.common.CommonConstant
import com.mivoria.z1.fragment.person.changeserver.ServerSelectDialog
import com.mivoria.z1.listener.NoDoubleClickListener
import com.mivoria.z1.listener.OnTitleItemClickListener
import com.mivoria.z1.utils.LogUtils

class TitleView : RelativeLayout, View.OnClickListener {
    private var mBack: ImageView? = null
    private var mFuntion: RelativeLayout? = null
    private var redCircleMe: TextView? = null
    private var mBackRl: RelativeLayout? = null
    private var mHead: FcousTextView? = null
    private var mHeadFuntion: TextView? = null
    private var mHeadBack: TextView? = null
    private var view: View? = null
    private var mSet: ImageView? = null
    private var ll_home_name: LinearLayout? = null
    private var tv_home_name: TextView? = null
    private var iv_home_pic: ImageView? = null
    private var bar: View? = null

    /**
     * Receives the back and function events from the handlers wired in initView. It is null until
     * setTitleListener is called, and passing null there silences them again.
     */
    private var mListener: OnTitleItemClickListener? = null

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context)
    }

    private fun initView(context: Context) {
        // Inflating with this as root attaches the layout's children to this view, which is why
        // the findViewById calls below can find them.
        this.view = LayoutInflater.from(context).inflate(R.layout.title_layout, this)

        bar = findViewById(R.id.bar)
        mBack = findViewById(R.id.iv_back)
        mBackRl = findViewById(R.id.rl_back)
        mHeadBack = findViewById(R.id.tv_back_txt)
        redCircleMe = findViewById(R.id.tv_notify_red_circle_me)
        mHead = findViewById(R.id.tv_title)
        mFuntion = findViewById(R.id.iv_funtion)
        mSet = findViewById(R.id.iv_set)
        ll_home_name = findViewById(R.id.ll_home_name)
        tv_home_name = findViewById(R.id.tv_home_name)
        mHeadFuntion = findViewById(R.id.tv_set)
        iv_home_pic = findViewById(R.id.iv_home_pic)

        // The back icon area, the home-name block and the back text all report onBack, so a screen
        // handles every back variant in one place. Each handler reads mListener at click time, not
        // when it is wired.
        mBackRl!!.setOnClickListener(object : NoDoubleClickListener() {
            public override fun onNoDoubleClick(v: View) {
                if (mListener != null) {
                    mListener!!.onBack()
                }
            }
        })
        ll_home_name!!.setOnClickListener(object : NoDoubleClickListener() {
            public override fun onNoDoubleClick(v: View) {
                if (mListener != null) {
                    mListener!!.onBack()
                }
            }
        })
        mHeadBack!!.setOnClickListener(object : NoDoubleClickListener() {
            public override fun onNoDoubleClick(v: View) {
                if (mListener != null) {
                    mListener!!.onBack()
                }
            }
        })
        // Only this right-hand container reports onFunction.
        mFuntion!!.setOnClickListener(object : NoDoubleClickListener() {
            public override fun onNoDoubleClick(v: View) {
                if (mListener != null) {
                    mListener!!.onFunction()
                }
            }
        })

        // These start hidden; setHead, setHeadColor, setHeadFuntionTxt and setHeadFuntion reveal
        // them once a screen supplies content.
        mHead!!.setVisibility(GONE)
        mHeadFuntion!!.setVisibility(GONE)
        mSet!!.setVisibility(GONE)

        // The bar view, which setBarHigh sizes, is shown only from API 19 upward; on older
        // releases it is GONE and takes no space.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            bar!!.setVisibility(VISIBLE)
        } else {
            bar!!.setVisibility(GONE)
        }
        val version: Int =
            Build.VERSION.SDK_INT
        val model: String = Build.MODEL
        // When Build.MODEL contains any of these substrings, the bar height is forced to 130
        // pixels through setBarHigh; other models keep the height from the layout.
        if (model.contains("P40") || model.contains("Mate 40") || model.contains("Magic3") || model.contains(
                "OXF-AN00"
            ) ||
            model.contains("OXP-AN00")
        ) {
            setBarHigh(130)
        }
        // Long-pressing the title opens ServerSelectDialog only in non-prod builds, only when the
        // context is an Activity, and only when the title text equals one of the two listed
        // strings. Returning false leaves the long click unconsumed.
        mHead!!.setOnLongClickListener {
            if (!CommonConstant.prod && this@TitleView.getContext() != null && this@TitleView.getContext() is Activity) {
                if ("登录" == mHead!!.getText()
                        .toString() || "我的" == mHead!!.getText().toString())
                    ServerSelectDialog(
                        this@TitleView.getContext() as Activity
                    ).show()
            }
            false
        }
    }

    fun setTitleListener(listener: OnTitleItemClickListener?) {
        this.mListener = listener
    }

    override fun onClick(view: View) {
        when (view.getId()) {
            else -> {}
        }
    }

    /**
     * Setting the colour also makes the title visible, so this works before or after setHead.
     */
    fun setHeadColor(color: Int) {
        mHead!!.setTextColor(color)
        mHead!!.setVisibility(VISIBLE)
    }

    fun getHead(): String {
        return mHead!!.getText().toString()
    }

    fun setHead(txt: String?) {
        mHead!!.setText(txt)
        mHead!!.setVisibility(VISIBLE)
    }

    fun setHead(txt: Int) {
        mHead!!.setText(txt)
        mHead!!.setVisibility(VISIBLE)
    }

    /**
     * This resource-id overload leaves the enabled state and colour unchanged, unlike the String
     * overload.
     */
    fun setHeadFuntionTxt(txt: Int) {
        mHeadFuntion!!.setText(txt)
        mHeadFuntion!!.setVisibility(VISIBLE)
    }

    fun getHeadFuntionTxt(): String {
        return mHeadFuntion!!.getText().toString()
    }

    /**
     * Shows the right-hand text disabled and coloured z1_333333. The size variants below do the
     * same but also fix the text size in sp, the unit TextView.setTextSize(float) uses.
     */
    fun setHeadFuntionTxt(txt: String?) {
        mHeadFuntion!!.setText(txt)
        mHeadFuntion!!.setVisibility(VISIBLE)
        mHeadFuntion!!.setEnabled(false)
        mHeadFuntion!!.setTextColor(getResources().getColor(R.color.z1_333333))
    }

    fun setHeadFuntionTxtAndSise(txt: String?) {
        mHeadFuntion!!.setText(txt)
        mHeadFuntion!!.setTextSize(14f)
        mHeadFuntion!!.setVisibility(VISIBLE)
        mHeadFuntion!!.setEnabled(false)
        mHeadFuntion!!.setTextColor(getResources().getColor(R.color.z1_333333))
    }

    fun setHeadFuntionTxtColor(isEnabled: Boolean) {
    }

    fun setHeadFuntionTxtAndSise16(txt: String?) {
        mHeadFuntion!!.setText(txt)
        mHeadFuntion!!.setTextSize(16f)
        mHeadFuntion!!.setVisibility(VISIBLE)
        mHeadFuntion!!.setEnabled(false)
        mHeadFuntion!!.setTextColor(getResources().getColor(R.color.z1_333333))
    }

    /**
     * Same as the 16 sp variant, but in the lighter z1_999999 colour.
     */
    fun setHeadFuntionTxtAndSise16Gray(txt: String?) {
        mHeadFuntion!!.setText(txt)
        mHeadFuntion!!.setTextSize(16f)
        mHeadFuntion!!.setVisibility(VISIBLE)
        mHeadFuntion!!.setEnabled(false)
        mHeadFuntion!!.setTextColor(getResources().getColor(R.color.z1_999999))
    }

    fun setHeadBackRed(isShow: Boolean) {
        if (isShow) redCircleMe!!.setVisibility(VISIBLE) else redCircleMe!!.setVisibility(
            GONE
        )
    }

    fun setHeadFuntionTxtGone() {
        mHeadFuntion!!.setVisibility(GONE)
    }

    /**
     * Hides both the icon and its clickable container, so the back area can be neither seen nor
     * tapped; setBackGone does the same.
     */
    fun setHeadBackGone() {
        mBack!!.setVisibility(GONE)
        mBackRl!!.setVisibility(GONE)
    }

    /**
     * Swaps the back control for the home-name block, whose click still reports onBack.
     */
    fun setHeadHomeVisible() {
        ll_home_name!!.setVisibility(VISIBLE)
        mBack!!.setVisibility(GONE)
        mBackRl!!.setVisibility(GONE)
    }

    /**
     * Also sets the home icon and forces the home name colour to z1_333333.
     */
    fun setHeadHomeVisible(drawable: Int) {
        ll_home_name!!.setVisibility(VISIBLE)
        mBack!!.setVisibility(GONE)
        mBackRl!!.setVisibility(GONE)
        iv_home_pic!!.setImageResource(drawable)
        tv_home_name!!.setTextColor(getResources().getColor(R.color.z1_333333))
    }

    fun setHeadFuntion(drawable: Int) {
        mSet!!.setImageResource(drawable)
        mSet!!.setVisibility(VISIBLE)
    }

    fun setHeadFuntionGone() {
        mSet!!.setVisibility(GONE)
    }

    /**
     * True only while setHeadFuntion has made the image visible and nothing has hidden it since;
     * initView starts it hidden.
     */
    val headFuntionImg: Boolean
        /**
         * 标题栏右侧图片是否可见
         */
        get() {
            return mSet!!.getVisibility() == VISIBLE
        }

    fun setBackFuntion(drawable: Int) {
        mBack!!.setImageResource(drawable)
        mBack!!.setVisibility(VISIBLE)
        mBackRl!!.setVisibility(VISIBLE)
    }

    /**
     * Replaces the icon back control with a text one. The text view has its own onBack handler
     * from initView, so back still works.
     */
    fun setBackTxt(txt: String?) {
        mBack!!.setVisibility(GONE)
        mBackRl!!.setVisibility(GONE)
        mHeadBack!!.setVisibility(VISIBLE)
        mHeadBack!!.setText(txt)
    }

    fun getHomeNameTxt(): String {
        return tv_home_name!!.getText().toString()
    }

    fun setHomeNameTxt(txt: String?) {
        tv_home_name!!.setText(txt)
    }

    /**
     * This listener goes on tv_home_name only; taps on the surrounding ll_home_name outside the
     * text still report onBack.
     */
    fun setHomeNameClickListener(listener: OnClickListener?) {
        tv_home_name!!.setOnClickListener(listener)
    }

    fun setBackGone() {
        mBack!!.setVisibility(GONE)
        mBackRl!!.setVisibility(GONE)
    }

    fun setBackVisible() {
        mBack!!.setVisibility(VISIBLE)
        mBackRl!!.setVisibility(VISIBLE)
    }

    val backView: ImageView?
        get() = mBack

    /**
     * All background setters target the R.id.root view inside the inflated layout, not this
     * RelativeLayout itself. Each replaces whatever the previous call set.
     */
    fun clearBackGroud() {
        findViewById<View>(R.id.root).setBackgroundResource(R.color.z1_00000000)
    }

    fun showHalfGradientBackGroud() {
        findViewById<View>(R.id.root).setBackground(getResources().getDrawable(R.drawable.color_fromx_d6_e7_50))
    }

    fun showGradientBackGroud() {
        findViewById<View>(R.id.root).setBackground(getResources().getDrawable(R.drawable.color_fromx_d6_e7))
    }

    fun showLightBlueBackGroud() {
        findViewById<View>(R.id.root).setBackgroundResource(R.color.z1_3CA2E9)
    }

    fun showBackGroud() {
        findViewById<View>(R.id.root).setBackgroundResource(R.color.z1_398dee)
    }

    fun showGreyBackGroud() {
        findViewById<View>(R.id.root).setBackgroundResource(R.color.z1_f0f0fa)
    }

    fun showWhiteBackGroud() {
        findViewById<View>(R.id.root).setBackgroundResource(R.color.z1_ffffff)
    }

    fun showHalfWhiteBackGroud() {
        findViewById<View>(R.id.root).setBackgroundResource(R.color.z1_80ffffff)
    }

    /**
     * Drives a scroll-linked fade. Below 100 the background is transparent at full opacity. From
     * 100 up it turns z1_e3e3e3 with opacity alpha/1000, so 100 gives 0.1 and 500 gives 0.5.
     */
    fun showFadingBackGroud(alpha: Float) {
        val view = findViewById<View>(R.id.root)
        val opacity = alpha / 1000
        LogUtils.i("TAG", "MainFragment5 onScrolled()$opacity")
        if (alpha < 100) {
            view.setBackgroundResource(R.color.z1_00000000)
            view.setAlpha(1f)
        } else {
            view.setBackgroundResource(R.color.z1_e3e3e3)
            view.setAlpha(opacity)
        }
    }

    /**
     * 设置状态栏的高度
     *
     * @param barHigh 高度
     */
    fun setBarHigh(barHigh: Int) {
        // The cast assumes bar's parent is a RelativeLayout. LayoutParams.height is in pixels, and
        // setLayoutParams is what triggers a layout pass with the new height.
        val params: RelativeLayout.LayoutParams? = bar!!.getLayoutParams() as RelativeLayout.LayoutParams?
        params!!.height = barHigh
        bar!!.setLayoutParams(params)
    }
}
