package com.garvaza.yihao.person;

import android.view.View;
import android.widget.ListView;

import com.garvaza.yihao.AppTestCase;
import com.garvaza.yihao.R;
import com.garvaza.yihao.base.MainActivity;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The personal tab (我的) as the user reaches it: the app started, optionally with a signed-in user, the tab tapped.
 */
public abstract class PersonalTabCase extends AppTestCase {

	/** Starts the app (signed in with {@code phone} when it is not null) and taps the personal tab. */
	protected MainActivity personalTab(String phone) {
		if (phone != null) {
			signUpAndLogIn(phone, "123456");
		}
		MainActivity main = startApp();
		click(main, R.id.btn_personal);
		return main;
	}

	/** The row the user sees at {@code index} of a list's data (after its header rows). */
	protected static View row(ListView list, int index) {
		int at = index + list.getHeaderViewsCount();
		return list.getAdapter().getView(at, null, list);
	}

	/** Records the server stand-in keeps in one of its lists (e.g. "feedback"), which no app call reads back. */
	@SuppressWarnings("unchecked")
	protected List<String[]> storedOnServer(String name) throws Exception {
		Field f = server.getClass().getDeclaredField("state");
		f.setAccessible(true);
		Object state = f.get(server);
		Field list = state.getClass().getDeclaredField(name);
		list.setAccessible(true);
		return (List<String[]>) list.get(state);
	}
}
