/*
 * Builds an Android Intent from a send-intent action's settings and delivers it on the application
 * context as a broadcast, an activity start or a service start. execute reads the text fields
 * first, then sets the action, the component or package, the categories, the typed extras and the
 * data and type, and finally dispatches by the intent mode. An exception anywhere in building or
 * sending is logged and shown as a long Toast, so it does not propagate out of execute, which
 * returns the state it was given. The executer keeps no data between runs.
 */
package io.selrera.actions.android.actions;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import io.selrera.core.android.services.Android;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.tuples.Triple;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.fields.TextMultiKeyField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendIntentActionExecuter implements ActionExecuter<SendIntentAction, SendIntentActionExecuter.SendIntentExecuterState> {
	private static final Logger logger = LoggerFactory.getLogger(SendIntentActionExecuter.class);
	@Override
	public SendIntentExecuterState newState(SendIntentAction e) {
		return new SendIntentExecuterState();
	}

	@Override
	public SendIntentExecuterState execute(SendIntentAction a, final SendIntentExecuterState sendIntentExecuterState, final Executor.Environment environment) {
		try {
			// A missing value box becomes an empty string. The null checks below still cover a box
			// whose inner value is null.
			String _action = a.getSettings().getActionField().getData().value == null ? "" : a.getSettings().getActionField().getData().value.value;
			String _class = a.getSettings().getClassField().getData().value == null ? "" : a.getSettings().getClassField().getData().value.value;
			String _package = a.getSettings().getPackageField().getData().value == null ? "" : a.getSettings().getPackageField().getData().value.value;
			String uri = a.getSettings().getUriField().getData().value == null ? "" : a.getSettings().getUriField().getData().value.value;
			String mime = a.getSettings().getMimeField().getData().value == null ? "" : a.getSettings().getMimeField().getData().value.value;

			Intent i = new Intent();
			if (_action != null && !_action.isEmpty()) {
				i.setAction(_action);
			}
			// A class name takes priority: with a class set, the package is used only to form the
			// component, and setPackage is called only when no class is given.
			if (_class != null && !_class.isEmpty()) {
				i.setClassName(_package, _class);
			} else if (_package != null && !_package.isEmpty()) {
				i.setPackage(_package);
			}
			// Every category in the list is added; an empty list adds none.
			for(String category : a.getSettings().getCategoriesField().getData().inputs) {
				i.addCategory(category);
			}
			for (Triple<String, TextMultiKeyField.Data.VALUE_TYPE, String> triple : a.getSettings().getExtrasField().getData().inputs) {
				// A value written as [a,b,c] is put as an array extra
				if (triple.getThird().startsWith("[")) {
					// Brackets and all whitespace are stripped before splitting on commas, so "[1,
					// 2, 3]" becomes {"1","2","3"}, and spaces inside string items are removed
					// too. "[]" gives one empty element, which the numeric parsers reject with
					// NumberFormatException, caught below.
					String[] values = triple.getThird().replace("[", "").replace("]", "").replaceAll("\\s", "").split(",");
					switch (triple.getSecond()) {
						case SHORT:
							short[] shorts = new short[values.length];
							for (int _i = 0; _i < values.length; _i++) {
								shorts[_i] = Short.parseShort(values[_i]);
							}
							i.putExtra(triple.getFirst(), shorts);
							break;
						case STRING:
							i.putExtra(triple.getFirst(), values);
							break;
						case LONG:
							long[] longs = new long[values.length];
							for (int _i = 0; _i < values.length; _i++) {
								longs[_i] = Long.parseLong(values[_i]);
							}
							i.putExtra(triple.getFirst(), longs);
							break;
						case BYTE:
							byte[] bytes = new byte[values.length];
							for (int _i = 0; _i < values.length; _i++) {
								bytes[_i] = Byte.parseByte(values[_i]);
							}
							i.putExtra(triple.getFirst(), bytes);
							break;
						case BOOLEAN:
							// parseBoolean does not throw: any text other than a case-insensitive
							// "true" gives false. The single-value case below behaves the same
							// way.
							boolean[] booleans = new boolean[values.length];
							for (int _i = 0; _i < values.length; _i++) {
								booleans[_i] = Boolean.parseBoolean(values[_i]);
							}
							i.putExtra(triple.getFirst(), booleans);
							break;
						case DOUBLE:
							double[] doubles = new double[values.length];
							for (int _i = 0; _i < values.length; _i++) {
								doubles[_i] = Double.parseDouble(values[_i]);
							}
							i.putExtra(triple.getFirst(), doubles);
							break;
						case FLOAT:
							float[] floats = new float[values.length];
							for (int _i = 0; _i < values.length; _i++) {
								floats[_i] = Float.parseFloat(values[_i]);
							}
							i.putExtra(triple.getFirst(), floats);
							break;
						case INT:
							int[] ints = new int[values.length];
							for (int _i = 0; _i < values.length; _i++) {
								ints[_i] = Integer.parseInt(values[_i]);
							}
							i.putExtra(triple.getFirst(), ints);
							break;
					}
				} else {
					// Without a leading bracket the text is parsed as one value of the declared
					// type. A malformed number throws and jumps to the catch, so later extras, the
					// data and the dispatch are all skipped.
					switch (triple.getSecond()) {
						case DOUBLE:
							i.putExtra(triple.getFirst(), Double.parseDouble(triple.getThird()));
							break;
						case FLOAT:
							i.putExtra(triple.getFirst(), Float.parseFloat(triple.getThird()));
							break;
						case INT:
							i.putExtra(triple.getFirst(), Integer.parseInt(triple.getThird()));
							break;
						case STRING:
							i.putExtra(triple.getFirst(), triple.getThird());
							break;
						case LONG:
							i.putExtra(triple.getFirst(), Long.parseLong(triple.getThird()));
							break;
						case SHORT:
							i.putExtra(triple.getFirst(), Short.parseShort(triple.getThird()));
							break;
						case BYTE:
							i.putExtra(triple.getFirst(), Byte.parseByte(triple.getThird()));
							break;
						case BOOLEAN:
							i.putExtra(triple.getFirst(), Boolean.parseBoolean(triple.getThird()));
							break;
					}
				}
			}
			// When both the URI and the MIME type are present they are set together. setData and
			// setType each clear the other field, so calling them separately would lose the first
			// one set.
			if (uri != null && !uri.isEmpty() && mime != null && !mime.isEmpty()) {
				i.setDataAndType(Uri.parse(uri), mime);
			} else if (uri != null && !uri.isEmpty()) {
				i.setData(Uri.parse(uri));
			} else if (mime != null && !mime.isEmpty()) {
				i.setType(mime);
			}
			// Added in every mode, because startActivity is called on the Application context, not
			// on an Activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// If the mode value is unset, this switch throws; the catch handles it and no intent
			// is sent.
			switch (a.getSettings().getIntentModeField().getData().value.value) {
				case BROADCAST:
					Android.getInstance().getApplication().sendBroadcast(i);
					break;
				case ACTIVITY:
					Android.getInstance().getApplication().startActivity(i);
					break;
				case SERVICE:
					Android.getInstance().getApplication().startService(i);
					break;
			}
		} catch (final Exception ex) {
			logger.error("", ex);
			// The application and the exception are captured as finals for the Runnable, and the
			// Toast is shown when the handler runs it.
			final Application application = Android.getInstance().getApplication();
			Android.getInstance().getHandler().post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(application, ex.toString(), Toast.LENGTH_LONG).show();
				}
			});
		}
		return sendIntentExecuterState;
	}

	@Override
	public Manager.Entity.Kind getType() {
		return SendIntentAction.Type.SEND_INTENT;
	}

	@Override
	public void terminate(SendIntentExecuterState sendIntentExecuterState) {

	}

	@Override
	public SendIntentExecuterState update(SendIntentAction e, SendIntentExecuterState sendIntentExecuterState) {
		return sendIntentExecuterState;
	}

	public static class SendIntentExecuterState {

	}
}
