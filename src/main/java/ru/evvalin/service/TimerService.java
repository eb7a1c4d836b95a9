/*
 * Runs one background thread that wakes every 500 ms and passes the current time in milliseconds
 * to a registered TimerListener. One static instance is shared. startService creates a thread only
 * when none is attached, and stopService clears the run flag and detaches the thread. The loop
 * ends when the flag is false or when it is no longer the attached thread, so after a stop and a
 * quick restart the old loop exits on its own.
 */
package ru.evvalin.service;

import android.os.Bundle;
import android.os.Message;

import java.io.Serializable;

import ru.evvalin.listener.TimerListener;

public class TimerService implements Runnable{
    
    private volatile Thread thread;
    private TimerListener listener;
    private volatile boolean run = false;

    public void run() {
        run = true;
        while (run && thread == Thread.currentThread()) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {

            }
            // Checked again after the sleep, so no tick is sent once the service has been stopped
            // or replaced.
            if(listener!=null && run && thread == Thread.currentThread()) {
                sendCommand("publishTime", System.currentTimeMillis());
            }
        } 
    }  
   
    public static synchronized void startService() {

        if(timerService!=null && timerService.getThread() == null){

            Thread thread = new Thread(timerService);           
            timerService.setThread(thread);

            thread.start();
        }
    } 

    public static synchronized void stopService() {

        if(timerService!=null && timerService.getThread()!=null){
           
            timerService.stop();
            timerService.setThread(null);
        } 
    }
    
    
    private void stop(){        
        run = false;
    }

    private Thread getThread() {
        return thread;
    }

    private void setThread(Thread thread) {
        this.thread = thread;
    }

    private void sendCommand(String cmd,  Serializable data) {
       if(listener!=null) {
           // With a Handler, the time is posted as a message whose Bundle holds "command" and
           // "data"; without one, publishTime is called directly on the timer thread.
           if(listener.getHandler()!=null) {
               Message msg = listener.getHandler().obtainMessage();
               Bundle b = new Bundle();
               b.putString("command", cmd);
               b.putSerializable("data", data);
               msg.setData(b);
               listener.getHandler().sendMessage(msg);
           } else  {
               listener.publishTime(data);
           }
       }
    }

    private static TimerService timerService = new TimerService();


    public static synchronized void  registryListener(TimerListener listener) {
         timerService.setListener(listener);

    }

    private void setListener(TimerListener listener) {
        this.listener = listener;
    }

}
