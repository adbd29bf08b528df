/*
 * Controls an error overlay for a WebView. The container must hold a button with id bt_reload,
 * whose click reloads the page when some network is connected and otherwise shows the
 * web_error_desc toast. show and hide only switch the container's visibility.
 */
package com.privirel.http;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.privirel.gallery.NetworkUtils;
import com.privirel.lucky.R;
import com.privirel.widget.ToastUtil;

public class ReloadController {

	private View container;
	private Button reloadButton;
	private WebView webView;
	private Context context;

	public ReloadController(Context context, WebView webView, View container) {
		this.context = context;
		this.webView = webView;
		this.container = container;
		// Throws at construction if the container has no bt_reload button.
		reloadButton = (Button) container.findViewById(R.id.bt_reload);
		reloadButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (NetworkUtils.isNetworkConnected()) {
					ReloadController.this.webView.reload();
					return;
				}
				// Reached only when no network reports CONNECTED; the page is not reloaded.
				ToastUtil.showToastRes(ReloadController.this.context, R.string.web_error_desc, 1);
			}
		});
	}

	public void show() {
		container.setVisibility(View.VISIBLE);
	}

	public void hide() {
		// INVISIBLE keeps the container's layout space, unlike GONE.
		container.setVisibility(View.INVISIBLE);
	}
}
