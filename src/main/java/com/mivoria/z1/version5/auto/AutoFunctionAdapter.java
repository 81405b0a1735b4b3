/*
 * Shows the functions (opers) a device offers to an automation or a trigger, one row each: the
 * function's name ("亮度", "开关"...) and the value chosen for it, read through the function's
 * own options ("开") or, for a number, with its comparison and unit ("高于50%"); a function
 * without a value shows "请选择". A tap on a row goes to the listener with type 100. The list is
 * the caller's own, so the caller changes it and calls notifyDataSetChanged.
 */
package com.mivoria.z1.version5.auto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.entity5.AutoFunctionEntity;
import com.mivoria.z1.listener.OnRecyclerTypeClickListener;

import java.util.List;

public class AutoFunctionAdapter extends RecyclerView.Adapter<AutoFunctionAdapter.FunctionViewHolder> {
    private static final String[] FUNCTION_CODES = {"switch", "brightness", "tempSet", "travelControl", "mode",
            "windSpeed", "key", "safetySwitch", "safetyAlarm"};
    private static final String[] FUNCTION_NAMES = {"开关", "亮度", "温度", "开合度", "模式",
            "风速", "按键", "门锁", "状态"};
    /**
     * Values that devices report, read when a function's own options don't name them.
     */
    private static final String[] VALUE_CODES = {"poweron", "poweroff", "open", "close", "stop", "cool", "heat",
            "dehumidification", "wind", "auto", "low", "mid", "high", "alarm", "normal", "someone", "nobody",
            "unlock", "lock", "press"};
    private static final String[] VALUE_NAMES = {"开", "关", "打开", "关闭", "暂停", "制冷", "制热",
            "除湿", "送风", "自动", "低速", "中速", "高速", "报警", "正常", "有人", "无人",
            "开锁", "上锁", "按下"};

    private final Context mContext;
    private final List<AutoFunctionEntity.DataBean.OpersBean> mDatas;
    /**
     * "triggerCondition", "execCondition" or "action": a condition compares its number with a
     * symbol, an action sets it.
     */
    private final String supportType;
    private OnRecyclerTypeClickListener mOnItemClickListener;

    public AutoFunctionAdapter(Context context, List<AutoFunctionEntity.DataBean.OpersBean> datas, String supportType) {
        this.mContext = context;
        this.mDatas = datas;
        this.supportType = supportType;
    }

    public void setmOnItemClickListener(OnRecyclerTypeClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * The name shown for a function code, e.g. "brightness" gives "亮度"; an unknown code is shown
     * as it is.
     */
    public static String getFunctionName(String code) {
        for (int i = 0; i < FUNCTION_CODES.length; i++) {
            if (FUNCTION_CODES[i].equals(code)) {
                return FUNCTION_NAMES[i];
            }
        }
        return code == null ? "" : code;
    }

    /**
     * Whether the function takes a number (temperature, brightness, curtain travel) rather than
     * one of its options.
     */
    public static boolean isNumberFunction(String code) {
        return "tempSet".equals(code) || "brightness".equals(code) || "travelControl".equals(code);
    }

    /**
     * How a function's value reads: the name of the option that has it, else for a number the
     * symbol's word, the number and its unit ("高于26℃"; no symbol gives just "26℃"), else the
     * value's usual name ("poweron" gives "开"), else the value itself. "" without a value.
     */
    public static String getValueText(String code, String symbol, String value,
                                      List<AutoFunctionEntity.DataBean.OpersBean.OptionsBean> options) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        if (options != null) {
            for (AutoFunctionEntity.DataBean.OpersBean.OptionsBean option : options) {
                if (value.equals(option.getValue())) {
                    return option.getName();
                }
            }
        }
        if (isNumberFunction(code)) {
            String word = "";
            if ("<".equals(symbol)) {
                word = "低于";
            } else if (">".equals(symbol)) {
                word = "高于";
            } else if ("=".equals(symbol)) {
                word = "等于";
            }
            return word + value + ("tempSet".equals(code) ? "℃" : "%");
        }
        for (int i = 0; i < VALUE_CODES.length; i++) {
            if (VALUE_CODES[i].equals(value)) {
                return VALUE_NAMES[i];
            }
        }
        return value;
    }

    @Override
    public FunctionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_auto_function, parent, false);
        return new FunctionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FunctionViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    class FunctionViewHolder extends RecyclerView.ViewHolder {
        final RelativeLayout functionRl;
        final TextView nameTv;
        final TextView valueTv;

        FunctionViewHolder(View itemView) {
            super(itemView);
            functionRl = itemView.findViewById(R.id.rl_function);
            nameTv = itemView.findViewById(R.id.tv_function_name);
            valueTv = itemView.findViewById(R.id.tv_function_value);
        }

        void bind(final int position) {
            AutoFunctionEntity.DataBean.OpersBean oper = mDatas.get(position);
            nameTv.setText(getFunctionName(oper.getName()));
            // An action sets a number, so its symbol is not shown.
            String symbol = "action".equals(supportType) ? null : oper.getSymbol();
            String value = getValueText(oper.getName(), symbol, oper.getValue(), oper.getOptions());
            if (value.isEmpty()) {
                valueTv.setText("请选择");
                valueTv.setTextColor(mContext.getResources().getColor(R.color.z1_999999));
            } else {
                valueTv.setText(value);
                valueTv.setTextColor(mContext.getResources().getColor(R.color.z1_398dee));
            }
            functionRl.setOnClickListener(v -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(v, position, 100);
                }
            });
        }
    }
}
