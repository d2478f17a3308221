/*
 * Process-wide static state: the current Account, flags for which post-login checks have finished,
 * and whether a real-time call is in progress. Any screen reads and writes these fields directly,
 * with no locking.
 */
package com.galbetra.app.taxi.utils;

import com.galbetra.app.taxi.model.Account;
import com.galbetra.app.taxi.model.BookCallRecord;

/**
 * 当前账户及登录后检查的状态；未登录时是一个未登录的 Account，从不为 null。
 */
public class GetAccount {
	private static Account account = new Account();
	public static boolean isFinishedCheckMyMeeting = false;
	public static boolean isFinishedCheckUncompletedRealTimeCall = false;
	public static boolean isFinishedCheckUncompletedScheduleCall = false;
	public static boolean isRealTimeCalling = false;
	// 未到时间的预约召车，没有时为 null
	public static BookCallRecord myMeeting;

	public static Account getAccount() {
		return account;
	}

	/**
	 * Whatever is passed becomes the result of getAccount, so passing null breaks the never-null
	 * rule stated above.
	 */
	public static void setAccount(Account a) {
		account = a;
	}
}
