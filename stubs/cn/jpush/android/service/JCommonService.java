// Stand-in for the push service's keep-alive service base (cn.jpush.android.service.JCommonService). With no push
// connection to keep, it only exists to be declared; it offers no binding.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
