/*
 * Wraps a styled Dialog holding a DatePicker with cancel and confirm buttons. The dialog and
 * picker are built once in the constructor; show sets a date and opens the dialog, and confirm
 * passes the dialog and picker to the registered listener. The listener reads the date and decides
 * whether to close the dialog.
 */
package com.drabetro.cloud.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import org.cjyun.enshifabu.R;

/**
 * DatePickerDialog日期选弹出框
 *
 */
public class DatePickerDialog {

    private Dialog dialog;
    private DatePicker datePicker;
    /**
     * A no-op default, so confirm does nothing until a listener is set; a null set later is also
     * tolerated by the check in the click handler.
     */
    private OnDatePickerSelectListener onDatePickerSelectListener = new OnDatePickerSelectListener() {
        @Override
        public void onSelected(Dialog dialog, DatePicker datePicker) {
        }
    };

    public DatePickerDialog(Context context) {
        createDialog(context);
    }

    private void createDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog_datepicker, null);
        dialog = new Dialog(context, R.style.custom_dialog);
        datePicker = (DatePicker) view.findViewById(R.id.alertdialog_datepicker);
        // 隐藏日期选择器内部布局的第二个子控件
        ((ViewGroup) datePicker.getChildAt(0)).getChildAt(1).setVisibility(View.GONE);

        dialog.setContentView(view);
        // 取消按钮
        view.findViewById(R.id.alertdialog_datepicker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // 确定按钮
        view.findViewById(R.id.alertdialog_datepicker_certain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm does not close the dialog; the listener must call dismiss if it wants
                // that.
                if (onDatePickerSelectListener != null) {
                    onDatePickerSelectListener.onSelected(dialog, datePicker);
                }
            }
        });
    }

    /**
     * 显示日期选择弹出框
     *
     * @param year
     * @param month
     * @param day
     */
    public void show(int year, int month, int day) {
        // The month argument counts from 1 and is turned into DatePicker's 0-based month: a month
        // of 3 becomes 2, which DatePicker shows as March. A null listener means no change
        // callbacks, and calling show while open only updates the date.
        datePicker.init(year, month - 1, day, null);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 判断日期选择弹出框是否显示
     *
     * @return
     */
    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * 关闭日期选择弹出框
     */
    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 设置日期选择回调监听器
     *
     * @param onDatePickerSelectListener
     */
    public void setOnDatePickerSelectListener(OnDatePickerSelectListener onDatePickerSelectListener) {
        this.onDatePickerSelectListener = onDatePickerSelectListener;
    }

    /**
     * OnDatePickerSelectListener
     */
    public interface OnDatePickerSelectListener {
        void onSelected(Dialog dialog, DatePicker datePicker);
    }
}
