// Stand-in for the JPush SDK: the answer to setting a push alias or tags (never called, as push
// is not rebuilt).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	void gotResult(int code, String alias, Set<String> tags);
}
