/*
 * Coordinates login and update checks through one shared instance. getInstance creates it lazily.
 * init or restoreSession then bind the application, create a main-looper LoginHandler and the
 * background tasks, and load the saved user record. Login, logout and update calls move state
 * through the STATUS constants. Background tasks report to onTaskFinished, which matches the
 * finished task by identity, updates currentUser, state and the persisted record, and posts a
 * message code for LoginHandler to deliver on the UI thread. handler and userRecord stay null
 * until init or restoreSession has run, so those calls come first.
 */
package com.privilin.loginplugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;

import com.privilin.lib.Utils.AsyncTask;
import com.privilin.lib.Utils.AsyncTaskCallback;
import com.privilin.lib.Utils.TaskResult;
import com.privilin.loginplugin.task.AccountTask;
import com.privilin.loginplugin.task.LogOutTask;
import com.privilin.loginplugin.task.LoginTask;
import com.privilin.loginplugin.task.UpdateChecker;
import com.privilin.loginplugin.task.UserLoginTask;
import com.privilin.loginplugin.callback.OnCheckUpdateListener;
import com.privilin.loginplugin.callback.OnLoginListener;
import com.privilin.loginplugin.config.loader.ConfigLoader;
import com.privilin.loginplugin.util.DeviceInfo;
import com.privilin.loginplugin.errors.ErrorCodes;
import com.privilin.loginplugin.errors.ErrorMessages;
import com.privilin.loginplugin.storage.DataStore;
import com.privilin.payPlugin.PayPlugin;
import com.privilin.payPlugin.channel.ChannelProvider;
import com.privilin.payPlugin.view.ConfirmDialog;
import com.privilin.payPlugin.view.LoadingDialog;

import java.util.HashMap;
import java.util.Vector;

public final class LoginManager implements AsyncTaskCallback {
	
	   /**
     * screen orientation
     */
    public static int ScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    public static String loginType = "1";

    public static String payType = "3";
	
	/**
	 * Created on first use by getInstance, without locking; every static accessor goes through it.
	 */
	private static LoginManager instance;
       
    /**
     * Set only by bindApplication. loginInternal checks it before posting the login-activity
     * launch.
     */
    Application appContext;
   
    /**
     * These are static so LoginHandler and the click listeners reach them directly. checkUpdate
     * replaces updater on every call, and the handler rebuilds the dialogs when dialogContext
     * changes.
     */
    static UpdateChecker updater;
    static ConfirmDialog updateDialog;
    static LoadingDialog checkingDialog;
	private UserLoginTask userLoginTask;
    private AccountTask accountTask;
	
    /**
     * Raw Vectors of listeners. addIfAbsent keeps each entry at most once, and updateListeners is
     * emptied after every delivered update result.
     */
    Vector initListeners = new Vector();
    Vector updateListeners = new Vector();
	
	private ZHUserRecord userRecord;
	Vector loginListeners = new Vector();
    ZHUserInfo currentUser;
    ZHPayUserInfo currentPayUser;
    
	private String channelId = "";
	private LoginTask loginTask; 
	private AppInfo appInfo;
    private DeviceInfo deviceInfo;
    /**
     * Package checked before reading the channel ID. The update click listeners also check it to
     * choose between installing and opening the web page.
     */
    String assistPackage = "me.privilin.androidassist";
    
	/**
	 * Null until createHandler runs in initialize or restoreSession; every message to LoginHandler
	 * is posted through it.
	 */
	private Handler handler;
	
	ZHErrorInfo lastError;
	
	/**
	 * Set by checkUpdate; the handler compares dialog contexts against it to decide whether to
	 * rebuild a dialog.
	 */
	Context dialogContext;
	/**
	 * the activity context which called login method
	 */
	Context loginContext;
	
	/**
	 * Acts only from STATUS_LOGINED; in any other state it returns false with no side effects.
	 * Under the lock it stops any login task, sends a logout request with uid, token and appId
	 * when a user exists, and persists STATUS_INIT_SUCCESS. After the lock it clears the token,
	 * drops currentPayUser, and posts LOGOUT_MSG.
	 */
	private boolean doLogOut() {
        boolean result = false;
        if (state == STATUS_LOGINED) {
            synchronized (this) {
                // user is loggined
                result = true;
                if (loginTask != null) {
                	// Setting loginTask to null also means a late result from this task no longer
                	// matches the first branch of onTaskFinished.
                	loginTask.cancel();
                    loginTask.stop();
                    loginTask = null;
                }
                if (currentUser != null) {
                    LogOutTask ls = new LogOutTask(appContext);
                    String uid = currentUser.uid;
                    String token = currentUser.token;
                    String appid = appInfo.appId;
                    HashMap hm = new HashMap();
                    hm.put("uid", uid);
                    hm.put("token", token);
                    hm.put("appId", appid);
                    ls.execute(hm);
                }

                state = STATUS_INIT_SUCCESS;
                userRecord.setState(state);
				userRecord.save(appContext);
            }
            if (currentUser != null) {
                // The record returned for this uid has its token cleared, and the store is then
                // saved again, alongside clearing the in-memory token.
                ZHUserInfo record = userRecord.getUser(currentUser.uid);
                if (record != null) {
                    record.token = null;
                    userRecord.save(appContext);
                }
                currentUser.token = null;
                currentPayUser = null;
            }

            handler.sendEmptyMessage(LOGOUT_MSG);
        }

        return result;
  }
	
    /**
     * user is not loggined
     */
	final static int STATUS_INIT_SUCCESS = 2;

	/**
	 * Only onTaskFinished moves state out of LOGINING, to LOGINED or LOGIN_FAILED. loginInternal
	 * rejects a new login in LOGINED, LOGINING and INIT_FAILED.
	 */
	final static int STATUS_LOGINING = 4;
	final static int STATUS_LOGINED = 5;
	final static int STATUS_LOGIN_FAILED = 6;
	
	/**
	 * Message codes for LoginHandler. START_LOGIN_MSG and INIT_SUCCED_MSG are negative, and every
	 * code must stay distinct, because handleMessage compares what against each in turn.
	 */
	final static int LOGOUT_MSG = 1;
    final static int START_LOGIN_MSG = -1;
    final static int SHOW_LOGIN_MSG = 3;
	
	final static int INIT_SUCCED_MSG = -2;
    final static int LOGIN_SUCCESS_MSG = 9;
    final static int LOGIN_FAILED_MSG = 10;
    final static int START_CHECK_UPDATE = 13;
    final static int CHECK_UPDATE_SUCC = 12;
    final static int CHECK_UPDATE_FAILED = 11;
    
	/**
	 * STATUS_INIT_FAILED is a compile-time constant, so state starts at -2 even though the
	 * constant is declared below. A login before init is therefore rejected with the init error.
	 */
	int state = STATUS_INIT_FAILED;
	
	/**
	 * init failed
	 */
	final static int STATUS_INIT_FAILED = -2;
	
	public final static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }
	
	public final static ZHUserRecord getUserRecord() {
		return getInstance().userRecord;
	}
	     
	/**
	 * Forces STATUS_INIT_SUCCESS without touching currentUser or the saved record.
	 */
	public final static void resetState() {
	   getInstance().state = STATUS_INIT_SUCCESS;
	}
	   
	   /**
	    * get Last error
	    * @return
	    */
	   public final static ZHErrorInfo getLastError() {
		   return getInstance().lastError;
	   }
	   
	   public final static AppInfo getAppInfo() {
           return getInstance().appInfo;
	   }
	   
	   public final static DeviceInfo getDeviceInfo() {
	       return getInstance().deviceInfo;
	   }
	   
	   public final static UserLoginTask getUserLoginTask() {
          return getInstance().userLoginTask;
	   }
	   
	   public final static AccountTask getAccountTask() {  
          return getInstance().accountTask;
       }
	   
	   public final static Application getApplication() {
		   return getInstance().appContext;
	   }
	   
	   public final static ZHUserInfo getCurrentUser() {
        return getInstance().currentUser;
       }
	   
	   public final static String getChannelId() {
	       return getInstance().channelId;
	   }
	   
	   public final static ZHPayUserInfo getCurrentPayUser() {
	        return getInstance().currentPayUser;
	   }

	   /**
	    * Returns the same field as getAppInfo.
	    */
	   public final static AppInfo getApplicationInfo() {
           return getInstance().appInfo;
       }
	   
	/**
	 * simple login
	 * @param info
	 * @param pwd
	 */
	public static void login(ZHUserInfo info, String pwd, OnLoginListener listener, Context context) {
	    // changeAccount is false, so only the credential path runs and no login activity is
	    // started.
	    getInstance().loginInternal(info, pwd, listener, false, context);
	}
	
	/**
	 * With info, it checks state under the lock. It either fails every registered listener with an
	 * error that matches the state, or starts a LoginTask whose result returns to onTaskFinished.
	 * With changeAccount it also posts START_LOGIN_MSG, or fails the listeners with the init error
	 * when no application is bound. For example, showLoginActivity passes null info and true, so
	 * only the activity launch runs.
	 */
	private void loginInternal(ZHUserInfo info, String pwd, OnLoginListener listener, boolean changeAccount, Context context) {
		OnLoginListener[] listeners = null;
		this.loginContext = context;
        // The listener is added before the snapshot, so the caller also hears about a rejection,
        // and it stays registered for later results.
        addIfAbsent(listener, loginListeners);
        if (!loginListeners.isEmpty()) {
            listeners = getLoginListeners();

        }

		if (info != null) {
			synchronized (this) {
                if (state == STATUS_INIT_FAILED) {
                    if (listeners != null) {
                        for(OnLoginListener l : listeners){
                            if (l != null) {
                                ZHErrorInfo error = new ZHErrorInfo();
                                error.code = ErrorCodes.networkErrorCode;
                                error.desc = ErrorMessages.initErrorMessage;
                                l.onLoginFailed(error);
                            }
                        }                            
                    }
                    return;
                }
				if (state == STATUS_LOGINED ) {
					if (listeners != null) {
                        for(OnLoginListener l : listeners){
                            if (l != null) {
                                ZHErrorInfo error = new ZHErrorInfo();
                                error.code = ErrorCodes.serverErrorCode;
                                error.desc = ErrorMessages.alreadyLoggedInMessage;
                                l.onLoginFailed(error);
                            }
                        }                            
					}
					return;
				}
				if (state == STATUS_LOGINING) {
                    if (listeners != null) {
                        for(OnLoginListener l : listeners){
                            if (l != null) {
                                ZHErrorInfo error = new ZHErrorInfo();
                                error.code = ErrorCodes.timeoutCode;
                                error.desc = ErrorMessages.loggingInMessage;
                                l.onLoginFailed(error);
                            }
                        }                            
                    }
                    return;
                }
				// Moving to LOGINING while still holding the lock means a concurrent second call
				// sees LOGINING and is rejected with loggingInMessage.
				lastError = null;
				state = STATUS_LOGINING;
				loginTask = new LoginTask(appContext);
				loginTask.setCallback(this);
			}
			// logging...
			
			LoginTask loginSubmit = loginTask;
			// Builds the task's request from the credentials plus the app info, device info and
			// channel ID that init gathered.
			HashMap hm = new HashMap();
			hm.put("user", info);
			hm.put("pwd", pwd);
			hm.put("appInfo", getInstance().appInfo);
			hm.put("devInfo", getInstance().deviceInfo);
			hm.put("channelID", getInstance().channelId);
			loginSubmit.execute(hm);
		}
				
		    // appContext and handler are assigned together in initialize and restoreSession, so
		    // the appContext check also guards the handler post.
		    if (changeAccount) {
		    	if(appContext == null) {
		    		if (listeners != null) {
	                    for(OnLoginListener l : listeners){
	                        if (l != null) {
	                            ZHErrorInfo error = new ZHErrorInfo();
	                            error.code = ErrorCodes.networkErrorCode;
	                            error.desc = ErrorMessages.initErrorMessage;
	                            l.onLoginFailed(error);
	                        }
	                    }                            
	                }
	            } else {
		        handler.obtainMessage(START_LOGIN_MSG).sendToTarget();
				}
			}
	}
	
	/**
     * add login listener
     * 
     * @param listener
     */
    public static void addLoginListener(OnLoginListener listener) {
        LoginManager m = getInstance();
        addIfAbsent(listener, m.loginListeners);
    }
    
    public static void showLoginActivity(OnLoginListener listener, Context context) {
        getInstance().loginInternal(null, "", listener, true, context);
    }
	
	/**
	 * Skips null and anything equal to an existing entry, so registering the same listener twice
	 * still gives a single callback.
	 */
	private static void addIfAbsent(Object o, Vector v) {
        if (o != null) {
            if (!v.contains(o)) {
                v.add(o);
            }
        }
    }
	
	/**
	 * Returns false and leaves state unchanged when context is null or has no application.
	 * Otherwise it loads the config, creates the handler, reads the channel ID only if the assist
	 * package is installed, builds the app and device info and both tasks, loads the user record,
	 * and saves the new state.
	 */
	private boolean initialize(Activity context, AppInfo info, boolean isLandscape) {
        boolean result = false;
        
        if (context != null) {
       
			if (isLandscape) {
				ScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			} else {
				ScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
			bindApplication(context);
			
			if (appContext != null) {
			    
			    // Init ConfigLoader
			    ConfigLoader.load(appContext);
			    
			    // init PayPlugin
				PayPlugin.getInstance();
				
				// The handler must exist before the INIT_SUCCED_MSG post below and before the
				// checkUpdate call that init makes next.
				createHandler(appContext);
				
	            // get channel ID
				if (TaskResult.isPackageInstalled(appContext, assistPackage)) {
		            channelId = ChannelProvider.getChannelId(appContext);
				}
				
	            // Init datastore
				DataStore.getInstance(appContext).flush();
				
                synchronized (this) {
					// Get app info, device info
                    if (info == null) {
                        appInfo = new AppInfo(appContext);
                    } else {
                        appInfo =info;
                    }

                    deviceInfo = new DeviceInfo(appContext);
                    
					// add init listener
					addIfAbsent(null, initListeners);
					
					userLoginTask = new UserLoginTask(appContext);
					userLoginTask.setCallback(this);
                    accountTask = new AccountTask(appContext);
					accountTask.setCallback(this);
				}
				// Uses the same record name as restoreSession, which reads back the app key,
				// orientation and state saved below.
				userRecord = ZHUserRecord.load(appContext, "usrs");
				
				// State becomes INIT_SUCCESS before the save, so the persisted record holds that
				// value.
				state = STATUS_INIT_SUCCESS;
				handler.sendEmptyMessage(INIT_SUCCED_MSG);
				
				
				userRecord.setAppKey(appInfo.appId);
	            userRecord.setScreenOrientation(ScreenOrientation);               
	            userRecord.setState(state);                          
	            userRecord.save(context);
				
				result = true;
			}
        }
		
		return result;
	}
	
	/**
	 * SDK init
	 * @param context
	 * @param appId
	 * @param isLandscape
	 * @return
	 */
	public static boolean init(Activity context, String appId,
			boolean isLandscape, OnCheckUpdateListener listener,boolean showLoadingForceUpdate,int ifPublish) {
	    
	        // AppInfo is built from appId, so initialize keeps it instead of creating a default.
	        // The update check runs whatever initialize returns.
	        LoginManager instance = getInstance();
            AppInfo info = new AppInfo(context, appId);
            boolean result = instance.initialize(context, info, isLandscape);
			instance.checkUpdate(context, listener,showLoadingForceUpdate,ifPublish);
		
		return result;
	}
	
	/**
	 * Returns a copy, so callers can loop while listeners are added or removed.
	 */
	final OnLoginListener[] getLoginListeners() {
        OnLoginListener[] listeners = new OnLoginListener[loginListeners.size()];
        loginListeners.toArray(listeners);
        return listeners;
    }
    
    /**
     * loginTask stays assigned, but with state forced to INIT_SUCCESS, a result it still delivers
     * fails the STATUS_LOGINING test in onTaskFinished and is ignored.
     */
    public static void reset() {
        LoginManager sdk = getInstance();
        if (sdk.loginTask != null) {
            sdk.loginTask.stop();
        }
        sdk.loginListeners.removeAllElements();
        getInstance().state = STATUS_INIT_SUCCESS;
    }
	
	/**
	 * Runs only when no application is bound and activity is non-null; otherwise it does nothing.
	 * It restores orientation, state and app key from the saved record and repeats the setup steps
	 * of initialize. Unlike init, it posts no INIT_SUCCED_MSG and starts no update check.
	 */
	public static void restoreSession(Activity activity){
	    LoginManager instance = getInstance();
	    if (instance.appContext == null && activity != null) {          
	        instance.bindApplication(activity);
	        instance.userRecord = ZHUserRecord.load(instance.appContext, "usrs");
	        ScreenOrientation = instance.userRecord.getScreenOrientation();
	        instance.state = instance.userRecord.getState();
	        instance.appInfo = new AppInfo(instance.appContext, instance.userRecord.getAppKey());
	        
            // Init ConfigLoader
            ConfigLoader.load(instance.appContext);

            // init PayPlugin
            PayPlugin.getInstance();

            instance.createHandler(instance.appContext);

            // get channel ID
            if (TaskResult.isPackageInstalled(instance.appContext, instance.assistPackage)) {
                instance.channelId = ChannelProvider.getChannelId(instance.appContext);
            }

            // Init datastore
            DataStore.getInstance(instance.appContext).flush();

            synchronized (instance) {
                // Get device info
                instance.deviceInfo = new DeviceInfo(instance.appContext);
                
                instance.userLoginTask = new UserLoginTask(instance.appContext);
                instance.userLoginTask.setCallback(instance);

                instance.accountTask = new AccountTask(instance.appContext);
                instance.accountTask.setCallback(instance);
                
                if (!instance.userRecord.getRecordedUsers().isEmpty()) {
                    // The first recorded user becomes current; only its user id is copied into the
                    // new pay user.
                    instance.currentUser = (ZHUserInfo) instance.userRecord.getRecordedUsers().get(0);
                    instance.currentPayUser = new ZHPayUserInfo();
                    instance.currentPayUser.setUid(instance.currentUser.getUserId());
                }
            }
	    }
        
    }
	
	/**
	 * Keeps the Application rather than the Activity, so the stored context outlives the calling
	 * screen.
	 */
	private void bindApplication(Activity context) {
		
		this.appContext = (Application) context.getApplication();
	}
	
	private void createHandler(Context context){
        // Binding to the main looper makes results from background tasks reach the listeners on
        // the UI thread.
        handler = new LoginHandler(this, context.getMainLooper());
    }
	
	public final static int getStatus() {
        return getInstance().state;
    }

    public final static boolean isLogined() {
        return getInstance().state == STATUS_LOGINED;
    }
    
    public static boolean logOut() {
        return getInstance().doLogOut();
    }
    
    public static void removeLoginListener(OnLoginListener l) {
        LoginManager m = getInstance();
        if (l != null) {
            m.loginListeners.remove(l);
        }
    }
    
    /**
     * Notifies every update listener of the failure, then empties the list, so each listener is
     * told once.
     */
    final void reportError(ZHErrorInfo error, int ifErrorType) {
        for (int i = 0; i < updateListeners.size(); i++) {
            ((OnCheckUpdateListener) updateListeners.get(i)).onCheckUpdateFailed(error, ifErrorType);
        }
        updateListeners.removeAllElements();
    }

    public static void switchAccount(Context context) {
        getInstance().doLogOut();
        // doLogOut acts only when logged in. The login activity is then launched with no new
        // listener, so only listeners already registered hear the result.
        getInstance().loginInternal(null, "", null, true, context);
    }
	

	@Override
	public final void onTaskStart() {
	}

	@Override
	public final void onTaskCancelled() {
	}

	/**
	 * Registers the listener, replaces the static updater with one bound to this context and
	 * calling back to this instance, records dialogContext, and posts START_CHECK_UPDATE. The
	 * boolean travels in obj and ifPublish in arg1. handler must already exist.
	 */
	public final void checkUpdate(Context context, OnCheckUpdateListener l,boolean showLoadingForceUpdate,int ifPublish) {
        addIfAbsent(l, getInstance().updateListeners);
        updater = new UpdateChecker(context);
        updater.setCallback(getInstance());
        dialogContext = context;
        Message msg = new Message();
        msg.what = START_CHECK_UPDATE;
        msg.arg1 = ifPublish;
        msg.obj = showLoadingForceUpdate;
        handler.sendMessage(msg);
	}

	@Override
	public final void onTaskFinished(AsyncTask task, TaskResult result) {
        // Results are routed by comparing task with each held task. A login result counts only
        // while state is STATUS_LOGINING, so one arriving after reset or logout is dropped.
        if (loginTask == task && state == STATUS_LOGINING) {
		    
		    if (result.success) {
		        
		        state = STATUS_LOGINED;
        		// On success result.data must be a ZHUserInfo. It is also added to the saved
        		// record, whose recorded users restoreSession reads.
        		ZHUserInfo loginUser = (ZHUserInfo) result.data;
        		currentUser = loginUser;
        		currentPayUser = new ZHPayUserInfo();
        		currentPayUser.setUid(currentUser.uid);
        		userRecord.addUser(loginUser);
        		userRecord.setState(state);                          
    			userRecord.save(appContext);
    			handler.sendEmptyMessage(LOGIN_SUCCESS_MSG);
        
		    }else{
		        state = STATUS_LOGIN_FAILED;
                lastError = new ZHErrorInfo();
                lastError.code = result.code;
                lastError.desc = result.message;
                userRecord.setState(state);                          
                userRecord.save(appContext);
                handler.sendEmptyMessage(LOGIN_FAILED_MSG);
		    }
		    
		} else if (task == null) {
            // For a null task, state stays INIT_SUCCESS either way. The user or the error is
            // stored before INIT_SUCCED_MSG is posted.
            synchronized (this) {
                if (result.success) {
                    currentUser = (ZHUserInfo) result.data;
                    state = STATUS_INIT_SUCCESS;

                } else {
                    state = STATUS_INIT_SUCCESS;
                    lastError = new ZHErrorInfo();
                    lastError.code = result.code;
                    lastError.desc = result.message;
                }
            }
            
            handler.sendEmptyMessage(INIT_SUCCED_MSG);
        } else if (task == accountTask) {
            // update user record and save it
            if (state == STATUS_LOGINED) {
                if (result.success) {
                    HashMap data = (HashMap) result.data;
                    if (currentUser != null && currentUser.uid != null) {
                        if (data.get("uid") != null
                                && currentUser.uid.equals(data
                                        .get("uid"))) {

                            userRecord.addUser(currentUser);
                            userRecord.save(appContext);
                        }
                    }
                } 
            }
        } else if (task == userLoginTask && (state == STATUS_INIT_SUCCESS
                || state == STATUS_LOGIN_FAILED) && result.success) {
            // A successful UserLoginTask result logs the user in from INIT_SUCCESS or
            // LOGIN_FAILED. Any exception is printed and swallowed, so no success message is sent
            // in that case.
            try {
                synchronized (this) {
                    currentUser = (ZHUserInfo) result.data;

                    currentPayUser = new ZHPayUserInfo();
                    currentPayUser.uid = currentUser.uid;
                    state = STATUS_LOGINED;
                    userRecord.addUser(currentUser);
                    userRecord.setState(state);
                    userRecord.save(appContext);
                }
                handler.sendEmptyMessage(LOGIN_SUCCESS_MSG);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(task == updater){
            if (result.success) {
                HashMap data = (HashMap) result.data;
                boolean isForceUpdate = (Boolean) data.get("isForceUpdate");
                String newVersion = (String) data.get("version");
                boolean isTestMode = (Boolean) data.get("isTestMode");
                boolean isDataExsit = (Boolean) data.get("isDataExsit");
                String app_webview_url = (String) data.get("app_webview_url");
                String apk_url = (String) data.get("clientData");

                // newData copies only the fields the handler reads; version is used here and not
                // forwarded.
                HashMap newData = new HashMap();
                newData.put("isForceUpdate", isForceUpdate);
                newData.put("isTestMode", isTestMode);
                newData.put("isDataExsit", isDataExsit);
                
                // True in test mode. Otherwise true only when data exists and isNewerVersion
                // reports the remote version as newer. For example, with test mode off, data
                // present and the same version, it is false, and the handler dismisses the dialog
                // and reports that no update is needed.
                boolean isNeedUpdate = false;
                if (isTestMode) {
                	isNeedUpdate = true;
                } else {
					if (isDataExsit) {
	                    if (TaskResult.isNewerVersion(appContext, newVersion)) {
	                        isNeedUpdate = true;
	                    } else {
	                        isNeedUpdate = false;
	                    }
	                } else {
						isNeedUpdate = false;
					}
                }
                
                newData.put("clientData", apk_url);
                newData.put("app_webview_url", app_webview_url);
                newData.put("isNeedUpdate", isNeedUpdate);
                
                Message msg = new Message();
                msg.obj = newData;
                msg.what = CHECK_UPDATE_SUCC;
                handler.sendMessage(msg);
            }

            else {
                // On failure the raw TaskResult is forwarded, so its data map must carry
                // ifErrorType and isTestMode for the handler.
                Message msg = new Message();
                msg.obj = result;
                msg.what = CHECK_UPDATE_FAILED;
                handler.sendMessage(msg);
            }
        }
	}

}
