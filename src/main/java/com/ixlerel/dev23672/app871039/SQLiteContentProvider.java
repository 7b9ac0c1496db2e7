/*
 * Abstract ContentProvider base holding a private Boolean flag kept separately per thread.
 */
package com.ixlerel.dev23672.app871039;

import android.content.ContentProvider;

public abstract class SQLiteContentProvider extends ContentProvider {

	private final ThreadLocal<Boolean> transactionFlag = new ThreadLocal<Boolean>();

}
