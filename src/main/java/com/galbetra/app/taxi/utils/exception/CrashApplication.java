/*
 * Acts as the process-wide Application object that holds state shared between screens: the
 * logged-in account, session string, password, balance, call price, payment order, a list of map
 * points and three boolean flags. onCreate stores the instance in a static field so getInstance
 * can return it to code that has no Context, installs the crash handler and then creates the Baidu
 * map manager. The remaining members are plain getters and setters, so readers see whatever value
 * was last set. Before onCreate runs, getInstance returns null, and getManager returns null until
 * initBManager has run.
 */
package com.galbetra.app.taxi.utils.exception;

import android.app.Application;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.galbetra.app.taxi.model.Account;
import com.galbetra.app.taxi.model.AlipayOrder;
import com.galbetra.app.taxi.model.CallPrice;
import com.galbetra.app.taxi.model.UserMoney;
import com.galbetra.app.taxi.utils.StaticParams;
import com.galbetra.app.taxi.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CrashApplication extends Application implements StaticParams {
	private static CrashApplication instance;
	private Account account;
	private String UserSession;
	private UserMoney userMoney;
	private CallPrice callPrice;
	private AlipayOrder alipayOrder;
	private String psw;
	
	private boolean isCalled = false;
	public boolean isModify() {
		return isModify;
	}

	public void setModify(boolean isModify) {
		this.isModify = isModify;
	}

	private boolean isCalleds = false;
	private boolean isModify = false;
	/**
	 * Starts as an empty list; setList replaces the reference, so clearList empties whichever list
	 * was set last, including one another caller still holds.
	 */
	List<GeoPoint> list = new ArrayList<GeoPoint>();
	BMapManager mBMapMan=null;
	
	
	public String getPsw() {
		return psw;
	}

	public void setPsw(String psw) {
		this.psw = psw;
	}

	public AlipayOrder getAlipayOrder() {
		return alipayOrder;
	}

	public void setAlipayOrder(AlipayOrder alipayOrder) {
		this.alipayOrder = alipayOrder;
	}

	public CallPrice getCallPrice() {
		return callPrice;
	}

	public void setCallPrice(CallPrice callPrice) {
		this.callPrice = callPrice;
	}

	public UserMoney getUserMoney() {
		return userMoney;
	}

	public void setUserMoney(UserMoney userMoney) {
		this.userMoney = userMoney;
	}	
	
	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	public String getUserSession() {
		return UserSession;
	}

	public void setUserSession(String userSession) {
		UserSession = userSession;
	}

	public static CrashApplication getInstance() {
		return instance;
	}
	
	public List<GeoPoint> getList() {
		return list;
	}

	public void setList(List<GeoPoint> list) {
		this.list = list;
	}
	public void clearList(){
		list.clear();
	}
	
	
	public boolean isCalled() {
		return isCalled;
	}

	public void setCalled(boolean isCalled) {
		this.isCalled = isCalled;
	}
	
    public boolean isCalleds() {
		return isCalleds;
	}

	public void setCalleds(boolean isCalleds) {
		this.isCalleds = isCalleds;
	}
	//获取百度管理器
    public BMapManager getManager(){
     return mBMapMan;
    }

	private void initBManager() {
		// Built with this Application as its context; getManager hands out this same object
		// afterwards.
		mBMapMan = new BMapManager(this);
		mBMapMan.init("YOUR_BAIDU_MAP_KEY", null); // 用自己的 Key!
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before the later setup steps so getInstance already returns this object while
		// the crash handler and map manager are being initialised.
		instance = this;
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		Utils.printDebugInfo("错误处理器准备就绪");
		initBManager();
	}
}
