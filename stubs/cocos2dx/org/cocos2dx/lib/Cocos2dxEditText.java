/*
 * Stand-in for the Cocos2d-x engine's text field: the EditText that the GL view holds for the
 * game's text input.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.widget.EditText;

public class Cocos2dxEditText extends EditText {

	public Cocos2dxEditText(Context context) {
		super(context);
	}
}
