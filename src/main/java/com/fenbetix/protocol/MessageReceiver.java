package com.fenbetix.protocol;

import com.fenbetix.util.Logger;

import java.io.IOException;

class MessageReceiver extends Thread {
    Session session;

    MessageReceiver(Session session) {
        this.session = session;
    }


    /**
     * The only way out is an IOException from receiveObject. An array result is delivered as one
     * batch, and each element is cast to Msg.
     */
    public void run() {
        while (true) {
            try {
                Object obj = session.receiveObject();

                if (obj.getClass().isArray()) {
                    Object[] objs=(Object[])obj;
                    Msg[] ms=new Msg[objs.length];
                    for (int i=0; i<ms.length; i++){
                        ms[i] = (Msg)objs[i];
                    }
                    session.notifyListeners(ms);
                } else {
                    Msg msg = (Msg) obj;
                    session.notifyListeners(new Msg[]{msg});

                }

            }catch (IOException e) {
                // from here on the next request starts a new receiver, even one sent by a listener
                session.thread = null;
                // errors after the session was closed are not reported
                if (session._state != 3) {
                    session.notifyListeners(new Msg[]{new ErrorMsg(e)});
                    Logger.error(e);
                }
                return;
            }
        }
    }

}
