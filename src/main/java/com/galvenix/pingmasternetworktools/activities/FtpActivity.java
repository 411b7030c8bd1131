/*
 * Hosts the FTP and SFTP client screens by swapping login, saved-host and FtpClientFragment views
 * into one container, and owns the single client object those fragments share through
 * getFtpClient. A host passed in the launch extras is copied into an FTPHost and opens the login
 * fragment at once; otherwise the saved-host list is shown first when the database has any hosts.
 * connect replaces the client with an SFTP or plain FTP implementation and configures it with a
 * listener that forwards each callback to the caller. Back presses go first to a listener a
 * fragment has registered, and leaving with a connected client asks for confirmation and
 * disconnects.
 */
package com.galvenix.pingmasternetworktools.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.galvenix.pingmasternetworktools.database.DatabaseManager;
import com.galvenix.pingmasternetworktools.dialogs.ConfirmDialog;
import com.galvenix.pingmasternetworktools.fragments.FtpClientFragment;
import com.galvenix.pingmasternetworktools.fragments.FtpHostsFragment;
import com.galvenix.pingmasternetworktools.fragments.FtpLoginFragment;
import com.galvenix.pingmasternetworktools.models.FTPHost;
import com.galvenix.pingmasternetworktools.pmapputils.FtpClientBase;
import com.galvenix.pingmasternetworktools.pmapputils.SftpFileManager;
import com.galvenix.pingmasternetworktools.pmapputils.ThreadedFtpOperations;
import com.galvenix.pingmasternetworktools.pro.R;
import com.galvenix.pingmasternetworktools.utils.AndroidUtils;

public class FtpActivity extends ToolBaseActivity {

	/**
	 * When set, this listener takes over the back key entirely, so a fragment must pass null to
	 * setBackPressListener to restore the exit path.
	 */
	private OnDataReadyListener backPressListener;
	/**
	 * Reassigned on every connect call, so a reference obtained earlier through getFtpClient can
	 * point to a client that is no longer in use.
	 */
	FtpClientBase ftpClient;
	/**
	 * Filled from the launch extras in onCreate and set back to null once they have been copied
	 * into ftpHost.
	 */
	public String hostOrIpAddress, port;
	private FTPHost ftpHost;
	

	@Override
	public void onNetworkStateChanged(boolean isNetworkConnected) {
		initMainLayout();
	}

	public void initMainLayout() {
		View parentView = findViewById(R.id.llMain);
		showNoInternetSnackbar(parentView);
	}

	@Override
	public void onClick(View v) {

	}
	
	public FtpClientBase getFtpClient() {
		return ftpClient;
	}

	public FTPHost getFtpHost() {
		// Never returns null: with no stored host, a new empty FTPHost is returned but not kept,
		// so changes to it are lost unless passed to setFtpHost.
		return ftpHost != null ? ftpHost : new FTPHost();
	}

	@Override
	public void onBackPressed() {
		if (backPressListener != null)
			backPressListener.onDataReady();
		else
			confirmExitSession();
	}

	public void confirmExitSession() {

		// With no live session there is nothing to close, so the screen exits at once without a
		// dialog.
		if (ftpClient == null || !ftpClient.isConnected()) {
			super.onBackPressed();
			return;
		}

		new ConfirmDialog(this, R.string.terminate_ftp_session, true) {
			
			@Override
			public void onConfirm() {
				disconnectClient();
				// Calls the base implementation directly so that leaving does not loop back
				// through the listener and confirmation path in this class's onBackPressed.
				FtpActivity.super.onBackPressed();
			}
		}.showDialog();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_common);
		setupToolbar(getString(R.string.ftp_client));
		// Gives getFtpClient and disconnectClient an object to use before any connect call.
		ftpClient = new ThreadedFtpOperations();
		hostOrIpAddress = getIntent().getStringExtra("host_or_ip_address");
		port = getIntent().getStringExtra("port");
		if (!TextUtils.isEmpty(hostOrIpAddress)) {
			ftpHost = new FTPHost();
			ftpHost.setFtpHostOrIPAddress(hostOrIpAddress);
			ftpHost.setFtpPort(port);
			showTabFragment(0);
			hostOrIpAddress = null;
			port = null;
		} else {
			DatabaseManager databaseManager = DatabaseManager.getInstance(this);
			if (databaseManager.hasFtpHosts()) {
				showSavedHostFragment(false);
			} else
				showTabFragment(0);
		}
	}

	public void showHomeFragment() {
		replaceFragmentWithAnimation(new FtpClientFragment(), FtpClientFragment.class.getName(), false, R.id.content_home);
	}

	public void showTabFragment(int selectedPosition) {
		FtpLoginFragment ftpLoginFragment = new FtpLoginFragment();

		// The position only picks the transaction style, and each case shows a new
		// FtpLoginFragment: 0 is a plain replace used at startup, 1 is animated, and 2 uses
		// replaceFragmentIfAlive, which is what showNewConnection(false) requests. Any other value
		// does nothing.
		switch (selectedPosition) {
			case 0:
				replaceFragment(ftpLoginFragment, FtpLoginFragment.class.getName(), false, R.id.content_home);
				break;

			case 1:
				replaceFragmentWithAnimation(ftpLoginFragment, FtpLoginFragment.class.getName(), false, R.id.content_home);
				break;

			case 2:
				replaceFragmentIfAlive(ftpLoginFragment, FtpLoginFragment.class.getName(), false, R.id.content_home);
				break;
		}
	}

	public void showSavedHostFragment(boolean checkNull) {
		FtpHostsFragment ftpHostsFragment = new FtpHostsFragment();
		if (checkNull)
			replaceFragmentIfAlive(ftpHostsFragment, FtpHostsFragment.class.getName(), false, R.id.content_home);
		else
			replaceFragment(ftpHostsFragment, FtpHostsFragment.class.getName(), false, R.id.content_home);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Closes the session together with the screen so the connection does not outlive it.
		disconnectClient();
	}
	
	private void disconnectClient() {
		if (ftpClient != null)
        	ftpClient.disconnect();
	}
	
	public void connect(String hostname, int port, String username, String password, int connType,
			final FtpClientBase.FtpTaskListener listener) {
		// connection type 3 selects SFTP, anything else plain FTP
		if (connType == 3)
			ftpClient = new SftpFileManager();
		else
			ftpClient = new ThreadedFtpOperations();
		// The caller's listener is wrapped, so each callback reaches the caller first and is then
		// followed by this activity's own toast or fragment switch.
		ftpClient.configure(hostname, port, username, password, new FtpClientBase.FtpTaskListener() {
			
			@Override
			public void onFinished() {
				if (listener != null)
					listener.onFinished();
				AndroidUtils.showLongToast(FtpActivity.this, String.format(getString(R.string.ftp_login_failed),
						(hostname + ":" + port)));
				
			}
			
			@Override
			public void onAbort() {
				if (listener != null)
					listener.onAbort();
				// An abort is passed on as success, which swaps in FtpClientFragment.
				showNewConnection(true);
			}
			
			@Override
			public void onFailure() {
				if (listener != null)
					listener.onFailure();
				AndroidUtils.showLongToast(FtpActivity.this, getString(R.string.ftp_cred_wrong));
				
			}
		}, connType, "");
	}

	public void setBackPressListener(OnDataReadyListener backPressListener) {
		this.backPressListener = backPressListener;
	}

	public void setFtpHost(FTPHost ftpHost) {
		this.ftpHost = ftpHost;
	}

	public void showNewConnection(boolean success) {
		// Any exception from the fragment switch is printed and swallowed, and the current
		// fragment stays in place.
		try {
			if (success)
				showHomeFragment();
			else
				showTabFragment(2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
