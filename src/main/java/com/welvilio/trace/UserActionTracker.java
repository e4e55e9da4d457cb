/*
 * Records UI actions such as clicks, menu and item selections, page changes and custom labels as
 * ActionEntry items in a bounded concurrent queue, and joins them into one report string. Each
 * view-based report method passes through reportAction into recordAction. recordAction returns
 * early unless two config flags are on, then describes the view from its own text, its first
 * described child, its resource name or its class, and stores the entry through addEntry. Menu
 * items arrive as plain objects and are turned into a detached View that carries the title.
 * buildReport reads the queue without draining it, and clear empties it.
 */
package com.welvilio.trace;

import android.content.Context;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvilio.activity.ActivityCollector;
import com.welvilio.agent.android.util.ProcessUtils;
import com.welvilio.agent.android.util.StringUtils;
import com.welvilio.core.AgentConfig;
import com.welvilio.log.LogManager;
import com.welvilio.log.Logger;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 
 * 用来追踪用户的UI操作行为
 *
 */
public final class UserActionTracker
{

    private String                 label           = null;
    private Logger                 logger          = null;
    private Queue<ActionEntry>     entries         = null;
    /**
     * Cached reflective getTitle lookup, reused while each new non-MenuItem object is an instance
     * of its declaring class.
     */
    private Method                 titleMethod     = null;

    public static UserActionTracker getInstance() {
        return TrackerHolder.tracker;
    }

    UserActionTracker()
    {
        logger = LogManager.getLogger();
        entries = new ConcurrentLinkedQueue<ActionEntry>();
    }

    /**
     * Synchronized so that the size check and the poll-then-offer act as one step. The queue
     * settles at maxRetryCount + 1 entries: with a limit of 10, an add at size 11 drops the oldest
     * entry and stays at 11.
     */
    private synchronized void addEntry(ActionEntry entry)
    {
        if (entry == null)
            return;

        if (entries.size() > AgentConfig.getInstance().getMaxRetryCount()) {
            entries.poll();
        }
        entries.offer(entry);
    }

    /**
     * index and child are not used, so every call records a view-based action with no custom
     * label.
     */
    private void reportAction(View view, final int index, Object child, String actionType) {
        
        recordAction(view, null, actionType);
    }

    /**
     * Uses the content description first and falls back to TextView text. Both pass through
     * extractText, so empty text yields null and long text is cut to 50 characters.
     */
    private String describeView(View view) {

        if (view == null) {
            return null;
        }

        String label = extractText(view.getContentDescription());

        if (label == null && view instanceof TextView) {
            label = extractText(((TextView) view).getText());
        }

        return label;
    }

    /**
     * Example: a 60-character sequence returns its first 50 characters, and a null or empty
     * sequence returns null.
     */
    private static String extractText(CharSequence sequence) {

        String label = null;
        if ((sequence != null) && (sequence.length() > 0)) {
            label = sequence.toString();
            if (label.length() > 50)
                label = label.substring(0, 50);
        }

        return label;
    }

    /**
     * Tries the resource entry name first, then the hex id. If getResourceEntryName throws, as
     * Resources does for an unknown id, the catch returns null and the hex fallback is skipped.
     */
    private static String getViewResourceName(View view, Context context) {

        if (view == null) {
            return null;
        }

        String resourceName = null;

        try {
            int resourceId = view.getId();
            if (context != null)
                resourceName = context.getResources().getResourceEntryName(resourceId);

            if (!TextUtils.isEmpty(resourceName))
                return resourceName;

            // Reached only when the context is null or the name is empty. Example: id 255 gives
            // 0xff and id -1 gives 0xffffffff.
            String resourceIdStr = Integer.toHexString(resourceId);
            if (!TextUtils.isEmpty(resourceIdStr))
                return "0x" + resourceIdStr;

        } catch (Exception e) {

        }

        return null;
    }

    /**
     * Builds a detached View whose content description is the item title, so recordAction can
     * describe it like any other view. Returns null for null input, a missing title or any
     * failure.
     */
    private View createViewFromMenuItem(Object menuItem, Context context) {

        if (menuItem == null || context == null) {
            return null;
        }

        String title = null;

        // 获取menu's content description
        try {

            // MenuItem instances are described by their toString value, and all other objects are
            // described by reflection.
            if (menuItem instanceof MenuItem) {
                title = menuItem.toString();
            }
            else {

                try {

                    // The getTitle lookup is cached from a non-MenuItem object and reused for
                    // later objects of a compatible class.
                    if (titleMethod == null || !titleMethod.getDeclaringClass().isInstance(menuItem)) {
                        Class<?> menuItemClass = menuItem.getClass();
                        titleMethod = menuItemClass.getMethod("getTitle");
                    }

                    if (titleMethod != null) {
                        Object itemTitle = titleMethod.invoke(menuItem);
                        if (itemTitle != null) {
                            // If getTitle returns something other than a CharSequence, the cast
                            // throws, the inner catch leaves title null, and the method returns
                            // null.
                            title = ((CharSequence) itemTitle).toString();
                        }
                    }
                } catch (Exception e) {
                }
            }

            if (title == null) {
                return null;
            }

            View view = new View(context);
            view.setContentDescription(title);

            return view;
        } catch (Exception e) {
        }

        return null;
    }

    public final void reportClicked(View view, Object v) {
        reportAction(view, 0, v, "Clicked");
    }

    /**
     * The context argument goes into reportAction's unused child slot, and the Android context for
     * the View comes from ProcessUtils instead.
     */
    public final void reportMenuItemClick(Object menuItem, Object context) {
        View menuItemView = createViewFromMenuItem(menuItem, ProcessUtils.getContext());
        reportAction(menuItemView, -1, context, "MenuItemClick");
    }

    public final void reportOptionsItemSelected(Object menuItem, Object context) {
        View menuItemView = createViewFromMenuItem(menuItem, ProcessUtils.getContext());
        reportAction(menuItemView, -1, context, "OptionsItemSelected");
    }

    public final void reportItemClicked(View view, int position, Object context) {
        reportAction(view, position, context, "ItemClicked");
    }

    public final void reportItemSelected(View view, int position, Object context) {
        reportAction(view, position, context, "ItemSelected");
    }

    /**
     * With a null view, recordAction stores the description Initiate PageSelected and no view id.
     */
    public final void reportPageSelected(int position, Object context) {
        reportAction(null, position, context, "PageSelected");
    }

    /**
     * Stores the label as the entry name, with no parent, detail or tag.
     */
    public final void reportCustomAction(String label) {
        recordAction(null, label, null);
    }

    private void recordAction(View view, String customAction, String actionType) {

        try {

            boolean isCrashTrailEnabled = AgentConfig.getInstance().isCpuMonitorEnabled() && AgentConfig.getInstance().isCrashTrailEnabled();
            if (!isCrashTrailEnabled) {
                return;
            }

            // Example: a current value of 5,000,000 and a start of 3,000,000 give 2,000,000. If
            // the start is not before the current value, the fixed 2000 * 1000 is used instead.
            long currentTimeStamp = AgentConfig.getElapsedUs();
            long trailStartTimeStamp = ActivityCollector.getElapsedTime();
            long duration = currentTimeStamp - trailStartTimeStamp;
            if (duration <= 0) {
                duration = 2000 * 1000L;
            }

            String detail = null;
            String actionName = customAction;
            String text = null;
            String tag = null;
            String viewId = null;

            if (actionName == null) {

                if (view != null) {

                    // 从view中获取动作描述
                    detail = describeView(view);

                    // A container with no text of its own takes the first child, in index order,
                    // that yields a description.
                    if (detail == null && view instanceof ViewGroup) {
                        ViewGroup group = (ViewGroup) view;
                        for (int i = 0; i < group.getChildCount(); i++) {
                            detail = describeView(group.getChildAt(i));
                            if (detail != null) {
                                break;
                            }
                        }
                    }

                    // Final fallbacks are the resource name, giving for example Resource Id:
                    // submit_button, and then the class simple name, giving for example Touch on
                    // ImageView.
                    if (detail == null) {
                        String resName = getViewResourceName(view, ProcessUtils.getContext());
                        if (resName == null) {
                            detail = "Touch on " + view.getClass().getSimpleName();
                        }
                        else {
                            detail = "Resource Id: " + resName;
                        }
                    }

                }
                else {
                    detail = "Initiate " + actionType;
                }

                // Example: a Clicked action on a view with id 255 gives the name onClicked and the
                // view id 0xff.
                text = "on" + actionType;
                viewId = view == null ? null : "0x" + Integer.toHexString(view.getId());

                if (view != null) {
                    Object viewTag = view.getTag();
                    if (viewTag != null) {
                        tag = viewTag.toString();
                    }
                }
            }
            else {
                text = actionName;
            }

            ActionEntryBuilder builder = new ActionEntryBuilder();
            // The view description is stored as parent and the view id as detail, so toString
            // renders name(description,id#tag)(duration).
            builder.setParent(detail).setName(text).setTag(tag).setDetail(viewId).setDuration(duration);
            addEntry(builder.build());

        } catch (Exception e) {
            // Failures are logged and recorded here instead of propagating to the caller of the
            // report method.
            logger.error("onUserAction methoh occur an error", e);
            logger.record(e.toString());
        }
    }

    /**
     * Polls until the queue is empty, so entries added concurrently before the last isEmpty check
     * are removed too.
     */
    public final void clear() {
        while (!entries.isEmpty()) {
            entries.poll();
        }
    }

    /**
     * Returns null for an empty queue. Otherwise it lists entries in insertion order, the first
     * prefixed with @ and the rest joined by StringUtils.SEPARATOR. The queue's weakly consistent
     * iterator does not throw on concurrent adds.
     */
    public final String buildReport()
    {
        Iterator<ActionEntry> iterator = entries.iterator();
        String buf = null;
        while (iterator.hasNext()) {
            ActionEntry next = iterator.next();
            if (buf == null) {
                buf = '@' + next.toString();
            }
            else {
                buf = buf + StringUtils.SEPARATOR + next.toString();
            }
        }
        return buf;
    }

}
