package com.garvaza.yihao.login;

import android.view.View;
import android.widget.PopupWindow;

import java.lang.reflect.Field;

/** Steps the start and login job tests share: a screen's own popups. */
public final class JobSteps {

	private JobSteps() {
	}

	/** A field the screen keeps (its popup windows), read as it is. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** A view of the popup window that the screen keeps in the field {@code popup}. */
	@SuppressWarnings("unchecked")
	public static <T extends View> T inPopup(Object owner, String popup, int id) {
		PopupWindow window = field(owner, popup);
		View v = window.getContentView().findViewById(id);
		if (v == null) {
			throw new AssertionError("no view " + id + " in " + popup);
		}
		return (T) v;
	}
}
