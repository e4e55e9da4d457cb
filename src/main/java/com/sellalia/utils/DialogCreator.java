package com.sellalia.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LayoutAnimationController;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class DialogCreator {

    private final Builder builder;

    public DialogCreator(Builder builder) {
        this.builder = builder;
    }

    /**
     * 创建Dialog
     */
    public b.a.b.d.a_2 build() {


        b.a.b.d.a_2 dialog = null;
        if (builder.itemNames != null) {
            dialog = new b.a.b.d.a_2(builder.context, builder.itemNames, builder.customView);
        } else if (builder.items != null) {
            dialog = new b.a.b.d.a_2(builder.context, builder.items, builder.customView);
        } else if (builder.adapter != null) {
            dialog = new b.a.b.d.a_2(builder.context, builder.adapter, builder.customView);
        }


        // -1 means "not set", so the dialog keeps its own default. Because of this, -1 itself can
        // never be passed as a colour, size or id.
        if (builder.messageColor != -1) {
            dialog.f(builder.messageColor);
        }
        if (!TextUtils.isEmpty(builder.title)) {
            dialog.b(builder.title);
        }
        if (builder.elevation != -1) {
            dialog.i(builder.elevation);
        }
        if (builder.width != -1) {
            dialog.j(builder.width);
        }
        if (builder.buttonColor != -1) {
            dialog.g(builder.buttonColor);
        }
        // 对话框消失
        dialog.a(builder.autoDismiss);
        if (builder.iconResId != -1) {
            dialog.e(builder.iconResId);
        }
        // height goes through the same e(...) call as iconResId, but with a float argument, so
        // each may reach a different overload.
        if (builder.height != -1) {
            dialog.e(builder.height);
        }
        if (builder.gravity != -1) {
            dialog.b(builder.gravity);
        }
        if (builder.textSize != -1) {
            dialog.f(builder.textSize);
        }
        if (builder.positiveColor != -1) {
            dialog.c(builder.positiveColor);
        }
        if (builder.negativeColor != -1) {
            dialog.d(builder.negativeColor);
        }
        if (builder.dimAmount != -1) {
            dialog.h(builder.dimAmount);
        }
        if (builder.cornerRadius != -1) {
            dialog.g(builder.cornerRadius);
        }
        dialog.a(builder.animation);
        if (builder.layoutId != -1) {
            dialog.a(builder.layoutId);
        }
        dialog.a(builder.cancelText);
        // alpha is compared with -1.0f because the field is a float.
        if (builder.alpha != -1.0f) {
            dialog.d(builder.alpha);
        }

        // Listeners, height limits and cancel behaviour are applied last, after the content and
        // styling.
        applyDialogOptions(dialog);
        return dialog;
    }

    /**
     * 设置Dialog的一些属性
     */
    private void applyDialogOptions(b.a.b.d.b.a_2 dialog) {
        dialog.b(builder.positiveListener);
        dialog.a(builder.negativeListener);
        if (builder.minHeight != -1) {
            dialog.c(builder.minHeight);
        }
        if (builder.maxHeight != -1) {
            dialog.b(builder.maxHeight);
        }
        dialog.setCancelable(builder.cancelable);
        dialog.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
    }

    /**
     * Fields are public and may be set directly; only a few have fluent setters. context and one
     * content source must be set before build.
     */
    public static class Builder {
        public Context context;
        public String title;
        public BaseAdapter adapter;
        public ArrayList<b.a.b.a.a_2> items;
        public String[] itemNames;//item类型的对话框设置内容
        public View customView;// 自定义的View


        // 默认不可取消
        public boolean cancelable = false;
        // 默认点击非内容区域不会取消弹窗
        public boolean canceledOnTouchOutside = false;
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
        public float dimAmount = -1;// 遮罩层透明度
        public float cornerRadius = -1;
        public LayoutAnimationController animation;
        public int layoutId = -1;
        public String cancelText = "取消";// 默认值
        public float elevation = -1;
        public float alpha = -1;
        // 最小和最大高度
        public float minHeight = -1;
        public float maxHeight = -1;

        public b.a.a.b.a_2 positiveListener;
        public b.a.a.b.a_2 negativeListener;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * width is stored as a float, so an int passed here is widened.
         */
        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setItemNames(String[] itemNames) {
            this.itemNames = itemNames;
            return this;
        }

        public DialogCreator build() {
            return new DialogCreator(this);
        }
    }
}
