// Stand-in for a share / sign-in platform of the share SDK (the real SDK is served by no registry).
// showUser asks for an account name in a plain dialog instead of signing in anywhere.
package cn.sharesdk.framework;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import java.util.HashMap;

public class Platform {
	static final int ACTION_USER = 2;

	Context context;
	private final String name;
	private final Db db = new Db();
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Db getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	public void showUser(String account) {
		final EditText edit = new EditText(context);
		edit.setHint("账号");
		if (account != null)
			edit.setText(account);
		new AlertDialog.Builder(context).setTitle(name).setView(edit)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String user = edit.getText().toString().trim();
						if (user.length() == 0) {
							cancelled();
							return;
						}
						// Id, token and icon all come from the hash of the entered name, so the
						// same name always gives the same account; the real SDK gets them from the
						// platform after authorizing.
						String id = String.valueOf(user.hashCode() & 0x7fffffff);
						db.token = "token-" + id;
						db.userName = user;
						db.userIcon = "http://signin.example/icon/" + id + ".png";
						db.userId = id;
						if (listener != null) {
							HashMap<String, Object> res = new HashMap<String, Object>();
							res.put("id", id);
							res.put("name", user);
							listener.onComplete(Platform.this, ACTION_USER, res);
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						cancelled();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						cancelled();
					}
				}).show();
	}

	private void cancelled() {
		if (listener != null)
			listener.onCancel(this, ACTION_USER);
	}

	public void removeAccount() {
		db.token = db.userName = db.userIcon = db.userId = null;
	}

	/** What a sign-in left behind. */
	public static class Db {
		String token, userName, userIcon, userId;

		public String getToken() {
			return token;
		}

		public String getUserName() {
			return userName;
		}

		public String getUserIcon() {
			return userIcon;
		}

		public String getUserId() {
			return userId;
		}
	}
}
