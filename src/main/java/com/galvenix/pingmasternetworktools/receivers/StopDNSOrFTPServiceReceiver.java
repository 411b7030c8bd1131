/*
 * Target of the "stop" actions in the DNS changer and FTP server notifications. The action of the
 * broadcast names the service: ACTION_STOP_DNS_CHANGER goes to DnsChangerHelper.stopService and
 * ACTION_STOP_FTP_SERVER to FtpServerManager.stopService. Both helpers pass the stop on as a local
 * broadcast that the running service listens for, so the service tears itself down.
 */
package com.galvenix.pingmasternetworktools.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvenix.pingmasternetworktools.pmapputils.DnsChangerHelper;
import com.galvenix.pingmasternetworktools.pmapputils.FtpServerManager;
import com.galvenix.pingmasternetworktools.services.DnsChangerService;
import com.galvenix.pingmasternetworktools.services.FTPServerService;

public class StopDNSOrFTPServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DnsChangerService.ACTION_STOP_DNS_CHANGER.equals(action)) {
            new DnsChangerHelper(context).stopService();
        } else if (FTPServerService.ACTION_STOP_FTP_SERVER.equals(action)) {
            FtpServerManager.getInstance().stopService(context);
        }
    }
}
