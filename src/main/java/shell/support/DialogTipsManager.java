/*
 * Builds one reusable, non-cancelable alert dialog builder for each DialogEnum value and shows it
 * on request. Each button is wired to a listener that quits the app, closes the dialog, starts an
 * update, rechecks for updates or continues loading. A single shared instance holds the builder
 * map and the last shown dialog. initDialog must run after GameContext.CONTEXT is set and before
 * show, because show ignores any value without a builder. Titles are read once in initDialog,
 * while the caller passes messages in at each show.
 */
package shell.support;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import shell.gamelib.GameContext;
import shell.gamelib.GameUIHandler;

public class DialogTipsManager
{
	/**
	 * Created by the first getInstance call and returned by every later one.
	 */
	private static DialogTipsManager INSTANCE;
	public static DialogTipsManager getInstance()
    {
		if(null == INSTANCE)
		{
			INSTANCE = new DialogTipsManager();
		}
        return INSTANCE;
    }
	
	/**
	 * Filled only by initDialog. A builder is reused for every show of its value, so a message set
	 * on it stays until it is replaced.
	 */
	private Map<DialogEnum, AlertDialog.Builder> dialog_map;
	/**
	 * Holds only the most recently shown dialog, so an earlier dialog still on screen can no
	 * longer be closed through dismiss.
	 */
	private AlertDialog currDialog;
	
	public DialogTipsManager()
	{
		dialog_map = new HashMap<DialogEnum, AlertDialog.Builder>();
	}
	
	public void initDialog()
	{
		// Labels and titles are looked up once here. Text changes only reach the dialogs through
		// another initDialog call, which replaces every map entry.
		String confrimText = AppUtil.getTextString("CONFRIM");
		String cancelText = AppUtil.getTextString("CANCEL");
		// One listener instance per action is shared by all dialogs that use it. lf ends the app,
		// so on UPDATE, UPDATE_FORCE, UPDATE_FORCE_APK_EXIST and UPDATE_CONTINUE_CHECK the cancel
		// button quits too.
		DialogInterface.OnClickListener lf = new OnClickFinish();
		DialogInterface.OnClickListener lc = new OnClickCancel();
		DialogInterface.OnClickListener luf = new OnClickUpdateForce();
		DialogInterface.OnClickListener lu = new OnClickUpdate();
		DialogInterface.OnClickListener lcg = new OnClickContinueGame();
		DialogInterface.OnClickListener lccu = new OnClickCountinueCheckUpdate();
		CharSequence title;
		
		title = DialogEnum.NOT_ENOUGH_FREE.getTitle();
		dialog_map.put(DialogEnum.NOT_ENOUGH_FREE, this.createBuilder(title));
		dialog_map.get(DialogEnum.NOT_ENOUGH_FREE).setPositiveButton(confrimText, lf);
		
		title = DialogEnum.EXTERNAL_STORAGE_ERROR.getTitle();
		dialog_map.put(DialogEnum.EXTERNAL_STORAGE_ERROR, this.createBuilder(title));
		dialog_map.get(DialogEnum.EXTERNAL_STORAGE_ERROR).setPositiveButton(confrimText, lf);
		
		title = DialogEnum.ROBOT_SCRIPT_ERROR.getTitle();
		dialog_map.put(DialogEnum.ROBOT_SCRIPT_ERROR, this.createBuilder(title));
		dialog_map.get(DialogEnum.ROBOT_SCRIPT_ERROR).setPositiveButton(confrimText, lf);
		
		title = DialogEnum.EXIT_GAME.getTitle();
		dialog_map.put(DialogEnum.EXIT_GAME, this.createBuilder(title));
		dialog_map.get(DialogEnum.EXIT_GAME).setPositiveButton(confrimText, lf);
		dialog_map.get(DialogEnum.EXIT_GAME).setNegativeButton(cancelText, lc);
		
		title = DialogEnum.UPDATE_FORCE.getTitle();
		dialog_map.put(DialogEnum.UPDATE_FORCE, this.createBuilder(title));
		dialog_map.get(DialogEnum.UPDATE_FORCE).setPositiveButton(confrimText, luf);
		dialog_map.get(DialogEnum.UPDATE_FORCE).setNegativeButton(cancelText, lf);
		
		title = DialogEnum.UPDATE_FORCE_APK_EXIST.getTitle();
		dialog_map.put(DialogEnum.UPDATE_FORCE_APK_EXIST, this.createBuilder(title));
		dialog_map.get(DialogEnum.UPDATE_FORCE_APK_EXIST).setPositiveButton(confrimText, luf);
		dialog_map.get(DialogEnum.UPDATE_FORCE_APK_EXIST).setNegativeButton(cancelText, lf);
		
		title = DialogEnum.UPDATE_FAILD.getTitle();
		dialog_map.put(DialogEnum.UPDATE_FAILD, this.createBuilder(title));
		dialog_map.get(DialogEnum.UPDATE_FAILD).setPositiveButton(confrimText, lf);
		
		title = DialogEnum.NOT_IN_NETWORK.getTitle();
		dialog_map.put(DialogEnum.NOT_IN_NETWORK, this.createBuilder(title));
		dialog_map.get(DialogEnum.NOT_IN_NETWORK).setPositiveButton(confrimText, lf);
		
		title = DialogEnum.UPDATE.getTitle();
		dialog_map.put(DialogEnum.UPDATE, this.createBuilder(title));
		dialog_map.get(DialogEnum.UPDATE).setPositiveButton(confrimText, lu);
		dialog_map.get(DialogEnum.UPDATE).setNegativeButton(cancelText, lf);
		
		title = DialogEnum.ANDROID_SDK_LOW.getTitle();
		dialog_map.put(DialogEnum.ANDROID_SDK_LOW, this.createBuilder(title));
		dialog_map.get(DialogEnum.ANDROID_SDK_LOW).setPositiveButton(confrimText, lf);
		// Here the roles flip: confirm quits the app and cancel carries on loading through
		// checkCopyRes.
		dialog_map.get(DialogEnum.ANDROID_SDK_LOW).setNegativeButton(cancelText, lcg);
		
		title = DialogEnum.UPDATE_CONTINUE_CHECK.getTitle();
		dialog_map.put(DialogEnum.UPDATE_CONTINUE_CHECK, this.createBuilder(title));
		dialog_map.get(DialogEnum.UPDATE_CONTINUE_CHECK).setPositiveButton(confrimText, lccu);
		dialog_map.get(DialogEnum.UPDATE_CONTINUE_CHECK).setNegativeButton(cancelText, lf);
		
		title = DialogEnum.SDK_INIT_FAIL.getTitle();
		dialog_map.put(DialogEnum.SDK_INIT_FAIL, this.createBuilder(title));
		dialog_map.get(DialogEnum.SDK_INIT_FAIL).setPositiveButton(confrimText, lf);
		
		title = DialogEnum.PERMISSION.getTitle();
		dialog_map.put(DialogEnum.PERMISSION, this.createBuilder(title));
		dialog_map.get(DialogEnum.PERMISSION).setPositiveButton(confrimText, lf);
		
		title = DialogEnum.UPDATE_CROSS_COPYMEDIA_FAILD.getTitle();
		dialog_map.put(DialogEnum.UPDATE_CROSS_COPYMEDIA_FAILD, this.createBuilder(title));
		dialog_map.get(DialogEnum.UPDATE_CROSS_COPYMEDIA_FAILD).setPositiveButton(confrimText, lf);
		
		// SDK_INIT_DIALOG gets no buttons and cannot be cancelled, so it stays up until dismiss()
		// is called while it is the current dialog.
		title = DialogEnum.SDK_INIT_DIALOG.getTitle();
		dialog_map.put(DialogEnum.SDK_INIT_DIALOG, this.createBuilder(title));
	}
	
	/**
	 * Every builder uses the game activity from GameContext.CONTEXT with the light device-default
	 * theme. setCancelable(false) stops the back key and outside taps from closing it, leaving the
	 * buttons or dismiss() to close it.
	 */
	private AlertDialog.Builder createBuilder(CharSequence title)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(GameContext.CONTEXT, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setCancelable(false);
		builder.setTitle(title);
		return builder;
	}
	
	/**
	 * Does nothing for a value without a builder, for example before initDialog. message must not
	 * be null. An empty message skips setMessage, so the builder shows whatever message it was
	 * given last, or none.
	 */
	public void show( DialogEnum dialogEnum, CharSequence message)
	{
		if(this.dialog_map.containsKey(dialogEnum))
		{
			AlertDialog.Builder builder = this.dialog_map.get(dialogEnum);
			if(message.length()>0)
			{
				builder.setMessage(message);
			}
			this.currDialog = builder.show(); 
		}
	}
	
	public void dismiss()
	{
		if(null != this.currDialog)
		{
			this.currDialog.dismiss();
		}
	}
	
	/**
	 * Quit path: closes the dialog, sends the task back, finishes the activity, opens the home
	 * screen, then kills the process.
	 */
	private class OnClickFinish implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int id)
		{
			dialog.dismiss();
			GameContext.CONTEXT.moveTaskToBack(true);
			GameContext.CONTEXT.finish();
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			GameContext.CONTEXT.startActivity(intent);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	/**
	 * Used only as the EXIT_GAME cancel button, which leaves the game running.
	 */
	private class OnClickCancel implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int id)
		{
			dialog.cancel();
		}
	}
	
	/**
	 * Shared by UPDATE_FORCE and UPDATE_FORCE_APK_EXIST. The 500 is the threshold passed to
	 * AppUtil.haveEnoughFree for GameContext.PATH_SDCARD_RES. Below it, NOT_ENOUGH_FREE is shown
	 * and its confirm button quits; otherwise MSG_KEY_UPDATE goes to the game handler.
	 */
	private class OnClickUpdateForce implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int id)
		{
			dialog.dismiss();
			boolean enough_free = AppUtil.haveEnoughFree(GameContext.PATH_SDCARD_RES, 500);
			if(!enough_free)
			{
				DialogTipsManager.this.show(DialogEnum.NOT_ENOUGH_FREE, DialogEnum.NOT_ENOUGH_FREE.getMessage() );
			}else
			{
				GameContext.HANDLER.sendMsg(GameUIHandler.MSG_KEY_UPDATE);
			}
		}
	}
	
	/**
	 * Unlike the forced path, sends MSG_KEY_UPDATE without a free space check.
	 */
	private class OnClickUpdate implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int id)
		{
			dialog.dismiss();
			GameContext.HANDLER.sendMsg(GameUIHandler.MSG_KEY_UPDATE);
		}
	}
	
	private class OnClickContinueGame implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int id)
		{
			dialog.dismiss();
			GameContext.WELCOM_AND_LOADING_VIEW.checkCopyRes();
		}
	}
	
	private class OnClickCountinueCheckUpdate implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int id)
		{
			dialog.cancel();
			// GameContext.UPDATE_TYPE must not be null here. After a failed download the update
			// check runs again. Any other state goes straight on with MSG_KEY_UPDATE.
			if( GameContext.UPDATE_TYPE.equals(UpdateRelatedEnum.RESULT_DOWNLOAD_FILE_FAILURE) )
			{
				GameContext.WELCOM_AND_LOADING_VIEW.checkUpdate();
			}else
			{
				GameContext.HANDLER.sendMsg(GameUIHandler.MSG_KEY_UPDATE);
			}
		}
	}
	
	/**
	 * Each value keys one builder and names its texts. getTitle and getMessage look up the name
	 * plus _TITLE or _MESSAGE, so EXIT_GAME reads EXIT_GAME_TITLE and EXIT_GAME_MESSAGE. A value
	 * without a builder from initDialog is skipped by show.
	 */
	public enum DialogEnum
	{
		NOT_ENOUGH_FREE,
		EXIT_GAME,
		NOT_IN_NETWORK,
		ANDROID_SDK_LOW,
		UPDATE_FORCE,
		UPDATE_FAILD, 
		UPDATE,
		UPDATE_FORCE_APK_EXIST,
		UPDATE_CONTINUE_CHECK,
		SDK_INIT_FAIL,
		PERMISSION,
		UPDATE_CROSS_COPYMEDIA_FAILD, 
		EXTERNAL_STORAGE_ERROR,
		SDK_INIT_DIALOG,
		ROBOT_SCRIPT_ERROR;
		
		public String getMessage()
		{
			return AppUtil.getTextString(this.name()+"_MESSAGE");
		}
		
		public String getTitle()
		{
			return AppUtil.getTextString(this.name()+"_TITLE");
		}
	}
}
