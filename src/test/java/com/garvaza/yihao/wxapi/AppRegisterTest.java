package com.garvaza.yihao.wxapi;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.garvaza.yihao.AppTestCase;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** M2: WeChat's refresh broadcast reaches the declared receiver, which registers the app with WeChat. */
public class AppRegisterTest extends AppTestCase {

	@Test
	public void weChatRefreshRegistersTheApp() throws Exception {
		Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryBroadcastReceivers(refresh, 0);
		assertEquals(1, found.size());
		assertEquals(AppRegister.class.getName(), found.get(0).activityInfo.name);

		// a registration left over from an earlier test must not count
		WXAPIFactory.createWXAPI(RuntimeEnvironment.getApplication(), null).registerApp("");
		// the system starts a manifest receiver by its declared class (the host registers none from the manifest)
		BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(found.get(0).activityInfo.name).newInstance();
		receiver.onReceive(RuntimeEnvironment.getApplication(), refresh);
		assertEquals("YOUR_WX_APP_ID", WXAPIFactory.registeredAppId());
	}
}
