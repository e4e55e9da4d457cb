/*
 * Builds a CustomDialog from the public fields of a nested Builder: a caller fills the Builder,
 * calls Builder.build() to get a DialogCreator, then calls its build() to get the dialog. The body
 * is chosen by priority: an itemNames array, then the items list, then an adapter wrapped in a new
 * ListView, then a bare customView. Title, elevation, gravity, dim amount and alpha are applied
 * only when set, and the two cancel options are applied on each build.
 */
package com.sellalia.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LayoutAnimationController;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.sellalia.common.view.CustomDialog;

import java.util.ArrayList;

public class DialogCreator {

    /**
     * Held by reference, so changing a Builder field after construction affects dialogs built
     * later from this creator.
     */
    private final Builder builder;

    public DialogCreator(Builder builder) {
        this.builder = builder;
    }

    /**
     * 创建Dialog
     */
    public CustomDialog build() {


        // Callers must set at least one of itemNames, items, adapter or customView, because with
        // none of them dialog stays null and is dereferenced below.
        CustomDialog dialog = null;
        // itemNames wins over items, adapter and customView; customView is also handed to the
        // constructor in both string-list cases.
        if (builder.itemNames != null) {
            dialog = new CustomDialog(builder.context, builder.itemNames, builder.customView);
        } else if (builder.items != null) {
            // toArray(new String[0]) returns an array sized to the list, so a list of two names
            // becomes a two-element array.
            dialog = new CustomDialog(builder.context, builder.items.toArray(new String[0]), builder.customView);
        } else if (builder.adapter != null) {
            // The adapter gets its own ListView, which goes in the view slot with a null item
            // array.
            ListView listView = new ListView(builder.context);
            listView.setAdapter(builder.adapter);
            dialog = new CustomDialog(builder.context, null, listView);
        } else if (builder.customView != null) {
            dialog = new CustomDialog(builder.context, null, builder.customView);
        }


        // -1 means "not set", so the dialog keeps its own default. Because of this, -1 itself can
        // never be passed as a colour, size or id. CustomDialog's list body has no styling of its
        // own, so only the title and the window options below are applied.
        if (!TextUtils.isEmpty(builder.title)) {
            dialog.setTitle(builder.title);
        }
        if (builder.elevation != -1) {
            dialog.getWindow().setElevation(builder.elevation);
        }
        if (builder.gravity != -1) {
            dialog.getWindow().setGravity(builder.gravity);
        }
        if (builder.dimAmount != -1) {
            dialog.getWindow().setDimAmount(builder.dimAmount);
        }
        // The alpha field is changed on the window's attributes, then written back with
        // setAttributes, which is what makes the window apply it.
        if (builder.alpha != -1.0f) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.alpha = builder.alpha;
            dialog.getWindow().setAttributes(params);
        }

        // With the Builder defaults both options are false, so neither the back key nor a touch
        // outside closes the dialog.
        applyDialogOptions(dialog);
        return dialog;
    }

    /**
     * 设置Dialog的一些属性
     */
    private void applyDialogOptions(CustomDialog dialog) {
        dialog.setCancelable(builder.cancelable);
        dialog.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
    }

    /**
     * Settings live in public mutable fields, with -1 as the unset marker for numbers. Only
     * context, title, width and itemNames have fluent setters, each returning this for chaining;
     * other fields are assigned directly.
     */
    public static class Builder {
        public Context context;
        public String title;
        public BaseAdapter adapter;
        public ArrayList<String> items;
        public String[] itemNames;//item类型的对话框设置内容
        public View customView;// 自定义的View


        // 默认不可取消
        public boolean cancelable = false;
        // 默认点击非内容区域不会取消弹窗
        public boolean canceledOnTouchOutside = false;
        /**
         * At -1 the dialog keeps its default gravity; any android.view.Gravity value, such as
         * Gravity.BOTTOM, is applied in build().
         */
        public int gravity = -1;

        // 对话框自动消失
        public boolean autoDismiss = true;
        public int buttonColor = -1;

        public float width = -1;
        public float height = -1;
        public int messageColor = -1;// message文字颜色
        public int iconResId = -1;// 图标
        public float textSize = -1;

        public int positiveColor = -1;// 确定文字颜色
        public int negativeColor = -1;// 取消文字颜色
        /**
         * A window dim amount runs from 0 for no dimming to 1 for fully dark.
         */
        public float dimAmount = -1;// 遮罩层透明度
        public float cornerRadius = -1;
        public LayoutAnimationController animation;
        public int layoutId = -1;
        public String cancelText = "取消";// 默认值
        public float elevation = -1;
        /**
         * A window alpha from 0, transparent, to 1, opaque.
         */
        public float alpha = -1;
        // 最小和最大高度
        public float minHeight = -1;
        public float maxHeight = -1;

        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setItemNames(String[] itemNames) {
            this.itemNames = itemNames;
            return this;
        }

        /**
         * This only wraps the Builder; the dialog itself is created by calling build() on the
         * returned DialogCreator.
         */
        public DialogCreator build() {
            return new DialogCreator(this);
        }
    }
}
