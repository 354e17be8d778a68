package pl.valremex.mobilegpslite.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import pl.valremex.mobilegpslite.R;

/**
 * Class created for displaying info dialogs in app
 */
public class DialogUtils {
	
	/**
	 * Defines TAG value
	 */
	private static final String TAG = DialogUtils.class.getSimpleName();
	
	/***
	 * Shows single button dialog
	 * @param context Context on which alert dialog should show
	 * @param message Message displayed in alert dialog
	 */
	public static void showInfoDialog(final Context context, String message) {
		showInfoDialog(context, message, null);
	}
	
	/***
	 * Shows single button dialog
	 * @param context Context on which alert dialog should show
	 * @param message Message displayed in alert dialog
	 */
	public static void showInfoDialog(final Context context, String message, DialogInterface.OnDismissListener dismissListener) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
		dialog.setTitle("Informacja");
		dialog.setMessage(message);
		dialog.setPositiveButton("OK", null);
		
		if (dismissListener != null) {
			dialog.setOnDismissListener(dismissListener);
		}
		
		dialog.show();
	}
	
	/***
	 * Shows yes-no question dialog
	 * @param activity Activity on which alert dialog should show
	 * @param message Message displayed in alert dialog
	 * @param onClickListener Interface listening for click on buttons
	 */
	public static void showYesNoDialog(final Activity activity, String message, DialogInterface.OnClickListener onClickListener) {
		new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
				.setMessage(message)
				.setPositiveButton(activity.getResources().getString(R.string.yes), onClickListener)
				.setNegativeButton(activity.getResources().getString(R.string.no), onClickListener)
				.show();
	}
}
