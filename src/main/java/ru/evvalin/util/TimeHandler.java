package ru.evvalin.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.Serializable;
import java.lang.reflect.Method;

import ru.evvalin.listener.TimerListener;

/**
 * game timer handler
 * 
 */
public class TimeHandler extends Handler {

    private TimerListener listener;

    /**
     * create timer handler
     * 
     * @param listener timer listener
     */
    public TimeHandler(TimerListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        // The message bundle carries an optional "command" method name and an optional
        // serializable "data" argument.
        Serializable data = msg.getData().getSerializable("data");
        String command = msg.getData().getString("command");
        if (command != null) {
            // Calls the listener's public method by name, with data as the only argument or with
            // none when data is null. A missing method or wrong arity throws, and the catch below
            // logs it.
            Method method = findMethodByName(listener.getClass(), command);
            try {
                if (data == null) {
                    method.invoke(listener);
                } else {
                    method.invoke(listener, data);
                }
            } catch (Exception e) {
                Log.e("TimeHandler", "Failed to run timer command: " + command, e);
            }
        } else {
            // With no command, data goes to publishTime and may be null.
            listener.publishTime(data);
        }
    }

    /**
     * find method by name. Caution! does not check count of arguments
     * 
     * @param cl class
     * @param name method name
     * @return found method or null
     */
    public Method findMethodByName(Class cl, String name) {
        // Includes inherited public methods. When a name is overloaded, the order of getMethods()
        // decides which one is returned.
        Method[] methods = cl.getMethods();
        for (int i = 0; i < methods.length; i++) {
            Method mt = methods[i];
            if (mt.getName().equals(name)) {
                return mt;
            }
        }
        return null;
    }

}
