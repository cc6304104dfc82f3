/*
 * Keeps one process-wide stack of activities behind a lazily created singleton. addActivity
 * creates the static stack on first use and pushes onto it, currentActivity reads the top, and
 * removeActivity and finishActivity take an activity out, with finishActivity also finishing it.
 * The stack is static, so every caller sees the same list, and addActivity has to run before the
 * other methods, which use the stack without creating it.
 */
package com.example.threelibrary;

import android.app.Activity;

import java.util.Stack;

public class ActivityStackManager {
    private ActivityStackManager(){}

    private static ActivityStackManager instance;
    private static Stack<Activity> activityStack;
    public static ActivityStackManager getInstance() {
        if (instance==null){
            instance=new ActivityStackManager();
        }
        return instance;
    }
    /**
     * 移除指定的Activity
     */
    public void removeActivity(Activity activity) {
        if (activity!=null){
            activityStack.remove(activity);
        }
    }

    /**
     * 添加指定的Activity
     */
    public void addActivity(Activity activity) {
          /* 初始化栈 */
        if(activityStack==null){
            activityStack=new Stack<Activity>();
        }
        activityStack.add(activity);
    }
    /**
     * 获取当前的activity
     */
    public Activity currentActivity(){
        // lastElement is the most recently added activity; on an empty stack it throws
        // NoSuchElementException.
        Activity activity=activityStack.lastElement();
        return activity;
    }

    /**
     * 结束指定的Activity
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            activity.finish();
        }
    }
    //获取当前栈
    public Stack<Activity> getActivityStack() {
        return activityStack;
    }
}
