/*
 * Runs an in-app keyboard for MainActivity and edits one registered EditText with it. The
 * constructor connects a KeyboardView to mListener, and registerTextView attaches the EditText and
 * keeps the system soft keyboard away. The show, hide and popup methods switch the activity's
 * keyboard, navigation and result views, then resize the EditText after layout to fill the space
 * above the keyboard. Key releases go to processKeyPress, which edits text at the cursor, swaps
 * layouts or starts a solve. Holding delete (code -12) starts a worker thread that posts one
 * delete per pass to mHandler until release. registerTextView must run before any method that
 * reads mSourceTextView.
 */
package teldanex.tigermilk.com.tiger_algebra_android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.res.Configuration;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.method.ScrollingMovementMethod;
import android.view.DragEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnDragListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import teldanex.tigermilk.com.tiger_algebra_android.activities.MainActivity;

/*
 * Manages the custom keyboard of the host Activity.
 * <p>
 * Key presses are applied to the currently focused EditText.
 * The host Activity passes itself and the corresponding KeyboardView 
 * in the class constructor and calls registerTextView() for the 
 * text view that receives the Keyboard input.
 */

public class CustomKeyboard 
{
    
	/**
	 * Set by a cast in the constructor, so the host must be a MainActivity; every view switch and
	 * state flag in this class goes through its fields and methods.
	 */
	MainActivity mParentActivity;
    public CustomKeyboardView mKeyboardView;
    
    // text view registered to the keyboard
    public EditText mSourceTextView;

    /**
     * Throws ClassCastException if hostActivity is not a MainActivity. Previews are turned off,
     * and setWillNotDraw(false) lets the view's own onDraw run.
     */
    public CustomKeyboard(Activity hostActivity, CustomKeyboardView kbView) 
    {
        mParentActivity = (MainActivity) hostActivity;
        
        mKeyboardView = kbView;
        mKeyboardView.setPreviewEnabled(false);
        mKeyboardView.setWillNotDraw(false);
        // mListener is a field initializer, which Java runs before the constructor body, so it is
        // already non-null here.
        mKeyboardView.setOnKeyboardActionListener(mListener);
    }

    /*
     * Hooks the given EditText up to the custom keyboard and keeps the Android-default keyboard hidden.
     */
    
    public void registerTextView(int textViewID) 
    {
    	// The view with this ID must exist in the activity's current layout and be an EditText, or
    	// the cast or the calls below fail.
    	mSourceTextView = (EditText) mParentActivity.findViewById(textViewID);
        mSourceTextView.setMovementMethod(new ScrollingMovementMethod());
        
		// On API 21 and later the view keeps focus and cursor but does not open the system
		// keyboard; older versions get the same effect by changing the raw input type instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			mSourceTextView.setShowSoftInputOnFocus(false);
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			mSourceTextView.setRawInputType(android.text.InputType.TYPE_CLASS_TEXT);
			mSourceTextView.setTextIsSelectable(true);
		} 
		else 
		{
			mSourceTextView.setRawInputType(android.text.InputType.TYPE_NULL);
			mSourceTextView.setFocusable(true);
		}
		
		// Any focus change hides a system keyboard that may have appeared, as a second guard
		// beside the settings above.
		mSourceTextView.setOnFocusChangeListener(new OnFocusChangeListener() 
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				InputMethodManager imm = (InputMethodManager) mParentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null)
				{
					imm.hideSoftInputFromWindow(mSourceTextView.getWindowToken(), 0);
				}
			}
		});
                
		mSourceTextView.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Focus is cleared and the system keyboard hidden before popupKeyboard runs with
				// true, so a tap always restarts at the small (portrait) or large (landscape)
				// board.
				mSourceTextView.clearFocus();
				
				InputMethodManager imm = (InputMethodManager) mParentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null)
				{
					imm.hideSoftInputFromWindow(mSourceTextView.getWindowToken(), 0);
				}
				
				popupKeyboard(v, true);
			}
		});
		
		// Ignore drag events on the text view.
		mSourceTextView.setOnDragListener(new OnDragListener() 
		{
			@Override
			public boolean onDrag(View v, DragEvent event) 
			{
				// Returning false declines the drag, so this view gets no further events for it.
				return false;
			}
		});
		
		// The keyboard is shown as soon as a view is registered.
		showCustomKeyboard(mSourceTextView);
    }
    
    /*
     * Set the Android KeyboardView in the host Activity to invisible.
     */
    
    public void hideCustomKeyboard() 
    {
		// With text present, the height is set after the pending layout pass as (lines + 1) ×
		// lineHeight + 40 px; for 3 lines of 50 px that is 4 × 50 + 40 = 240. Empty text keeps the
		// current height.
		if (mSourceTextView.getText().length() > 0)
		{
			mSourceTextView.post(new Runnable()
			{
				@SuppressLint("NewApi")
				@Override
				public void run()
				{
					mSourceTextView.setHeight((mSourceTextView.getLineCount() + 1) * mSourceTextView.getLineHeight() + 40);
				}
			});
		}
    	
        // Hides the keyboard, the pager and both pages, the history list and the navigation, then
        // clears the activity flag that isCustomKeyboardVisible returns.
        mParentActivity.findViewById(R.id.customKBView).setVisibility(View.GONE);
        mParentActivity.findViewById(R.id.vp_kayboard).setVisibility(View.GONE);
        mParentActivity.findViewById(R.id.v_first_page).setVisibility(View.GONE);
        mParentActivity.findViewById(R.id.v_second_page).setVisibility(View.GONE);
        
        mParentActivity.findViewById(R.id.history_list).setVisibility(View.GONE);
        
        mParentActivity.mainNavigation.setVisibility(View.GONE);
        mParentActivity.isKeyBoardVisible = false;
    }

    /*
     * Set the Android KeyboardView in the host Activity to visible.
     */
    
    public void showCustomKeyboard(View v)
    {
		// Read before posting; the runnable below uses this captured value.
		boolean isPortrait = mParentActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    	mParentActivity.mainNavigation.setVisibility(View.VISIBLE);
        mKeyboardView.setVisibility(View.VISIBLE);
        mKeyboardView.setEnabled(true);
        
        if (v != null)
        {
        	((InputMethodManager) mParentActivity.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        
        // Posted so the heights used below are measured. Landscape height is root minus keyboard
        // minus the EditText's top, raised to at least 500 px: root 1080, keyboard 600, top 100
        // gives 380, which becomes 500. Portrait uses the difference with no floor.
        mSourceTextView.post(new Runnable() 
        {
            @SuppressLint("NewApi")
			@Override
            public void run() 
            {
				View view = mParentActivity.getWindow().getDecorView().findViewById(android.R.id.content);
				View rootView = view.getRootView();
				
				if (!isPortrait)
				{
					// Only the landscape path switches to the large keyboard here, inside the
					// posted step.
					mParentActivity.clickLargeKeyboard(v);
					int height = rootView.getHeight() - mKeyboardView.getHeight() - mSourceTextView.getTop();
					
					if (height < 500)
					{
						height = 500;
					}
					
					mSourceTextView.setHeight(height);
				}
				else
				{
					mSourceTextView.setHeight(rootView.getHeight() - mKeyboardView.getHeight() - mSourceTextView.getTop());
				}
            }
        });
    }
    
  	/**
  	 * With gotToFirstPage true, the board follows orientation. With false, it follows
  	 * CURRENT_PAGE: page 0 follows orientation, page 1 always takes the large board, and any other
  	 * value switches nothing.
  	 */
  	public void popupKeyboard(View v, boolean gotToFirstPage)
  	{
  		mParentActivity.mainNavigation.setVisibility(View.VISIBLE);
  		// The result web view is hidden so the editor and keyboard take its place.
  		mParentActivity.findViewById(R.id.resultWebView).setVisibility(View.GONE);
		boolean isPortrait = mParentActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		
		if (gotToFirstPage)
		{
			if (isPortrait)
			{
				mParentActivity.clickSmallKeyboard(v);
			}
			else
			{
				mParentActivity.clickLargeKeyboard(v);
			}
		}
		else
		{
			if (mParentActivity.CURRENT_PAGE == 0)
			{
				if (isPortrait)
				{
					mParentActivity.clickSmallKeyboard(v);
				}
				else
				{
					mParentActivity.clickLargeKeyboard(v);
				}
			}
			else if (mParentActivity.CURRENT_PAGE == 1)
			{
				mParentActivity.clickLargeKeyboard(v);
			}
		}
	    
		// Fit edittext so it is above the tiger keyboard.
	    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
		// The ABOVE rule keeps the EditText above ll_keyboards at the next layout pass;
		// solveButtonPressed removes it by passing 0.
		params.addRule(RelativeLayout.ABOVE, R.id.ll_keyboards);
		
		// Hide Android keyboard.
		if (v != null) 
	    {
	    	((InputMethodManager) mParentActivity.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
	    }
	    
	    // Same post-layout sizing and 500 px landscape floor as showCustomKeyboard, without its
	    // board switch, because the board was already chosen above.
	    mSourceTextView.post(new Runnable() 
	    {
	    	@SuppressLint("NewApi")
			@Override
	        public void run() 
	        {
				View view = mParentActivity.getWindow().getDecorView().findViewById(android.R.id.content);
				View rootView = view.getRootView();
				
				if (!isPortrait)
				{
					int height = rootView.getHeight() - mKeyboardView.getHeight() - mSourceTextView.getTop();
					
					if (height < 500)
					{
						height = 500;
					}
					
					mSourceTextView.setHeight(height);
				}
				else
				{
					mSourceTextView.setHeight(rootView.getHeight() - mKeyboardView.getHeight() - mSourceTextView.getTop());
				}
	        }
	    });
  	}
  	
  	/**
  	 * Shows the handwriting layout instead of a key board. runOnUiThread runs at once on the UI
  	 * thread and is queued from any other thread. The selection states then mark only the
  	 * handwriting button as active.
  	 */
  	public void popupHandwriting(View v)
	{
  		mParentActivity.mainNavigation.setVisibility(View.VISIBLE);
		boolean isPortrait = mParentActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		
		mParentActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// A layout request is queued before the layout becomes visible, so it is measured
				// for the space it now takes.
				mParentActivity.handwriting_Layout.requestLayout();
				mParentActivity.handwriting_Layout.setVisibility(View.VISIBLE);
				mParentActivity.mainNavigation.setVisibility(View.VISIBLE);
			}	    	
		});
		
		mParentActivity.clickHandwriting(v);
		
		mParentActivity.findViewById(R.id.resultWebView).setVisibility(View.GONE);
		
		mParentActivity.smallKeyboardBtn.setSelected(false);
		mParentActivity.largeKeyboardBtn.setSelected(false);
		mParentActivity.handwritingKeyboardBtn.setSelected(true);
		
	    // Fit edittext so it is above the tiger keyboard.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
		// Same ABOVE rule as in popupKeyboard, pinning the EditText over the keyboard container.
		params.addRule(RelativeLayout.ABOVE, R.id.ll_keyboards);
		
		// Hide Android keyboard.
		if (v != null) 
		{
			((InputMethodManager) mParentActivity.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		
		// Same post-layout height rule as popupKeyboard, including the 500 px landscape floor.
		mSourceTextView.post(new Runnable() 
		{
			@SuppressLint("NewApi")
			@Override
			public void run() 
			{
	    		View view = mParentActivity.getWindow().getDecorView().findViewById(android.R.id.content);
				View rootView = view.getRootView();
								
				if (!isPortrait)
				{
					int height = rootView.getHeight() - mKeyboardView.getHeight() - mSourceTextView.getTop();
					
					if (height < 500)
					{
						height = 500;
					}
					
					mSourceTextView.setHeight(height);
				}
				else
				{
					mSourceTextView.setHeight(rootView.getHeight() - mKeyboardView.getHeight() - mSourceTextView.getTop());
				}
	        }
		});
	}
    
    /*
     * Check if the Keyboard is visible.
     */
  	
    public boolean isCustomKeyboardVisible() 
    {
        // The activity's flag covers both the pager (portrait) and the wide board (landscape);
        // the board this keyboard drives is hidden in portrait.
        return mParentActivity.isKeyBoardVisible;
    }

    /*
     * Switch the keyboard layout to the given type.
     */
    @SuppressLint("NewApi")
    public void setKeyboardType(MainActivity.KeyboardType keyBoardType) 
    {
    	// set current keyboard
    	mKeyboardView.mKeyboardCurrentType = keyBoardType;
    	
        // create keyboard from XML layout
    	if (keyBoardType == MainActivity.KeyboardType.KEYBOARD_123)
        {
        	// The type is stored on the view before a layout is chosen, so a type matching none of
        	// the six branches is recorded while the previous layout stays. Each call parses its
        	// XML into a new Keyboard.
        	Keyboard keyboard123 = new Keyboard(mParentActivity, R.xml.keyboard_123);
    		mKeyboardView.setKeyboard(keyboard123);
        }
        else if (keyBoardType == MainActivity.KeyboardType.KEYBOARD_ABC) 
        {
        	Keyboard keyboardABC = new Keyboard(mParentActivity, R.xml.keyboard_abc);
    		mKeyboardView.setKeyboard(keyboardABC);
		}
        else if (keyBoardType == MainActivity.KeyboardType.KEYBOARD_LANDSCAPE) 
        {
        	Keyboard keyboard = new Keyboard(mParentActivity, R.xml.keyboard_landcape);
    		mKeyboardView.setKeyboard(keyboard);
		}

    	else if (keyBoardType == MainActivity.KeyboardType.KEYBOARD_123_TABLET)
        {
        	Keyboard keyboard123 = new Keyboard(mParentActivity, R.xml.keyboard_123_tbl);
    		mKeyboardView.setKeyboard(keyboard123);
        }
        else if (keyBoardType == MainActivity.KeyboardType.KEYBOARD_ABC_TABLET)
        {
        	Keyboard keyboardABC = new Keyboard(mParentActivity, R.xml.keyboard_abc_tbl);
    		mKeyboardView.setKeyboard(keyboardABC);
        }
        else if (keyBoardType == MainActivity.KeyboardType.KEYBOARD_LANDSCAPE_TABLET)
        {
        	Keyboard keyboard = new Keyboard(mParentActivity, R.xml.keyboard_landcape_tbl);
    		mKeyboardView.setKeyboard(keyboard);
        }
    }
    
    /**
     * Created with no argument, so it is bound to the looper of the thread that builds this
     * object; the delete worker posts its edits here.
     */
    Handler mHandler = new Handler();
    /**
     * The worker from the latest long delete press; onRelease and deleteNext interrupt it.
     */
    Thread mDeletingThread;
    /**
     * Volatile so the worker loop sees the release written by the UI thread and stops.
     */
    volatile boolean mIsCLRLongPressActive;

    // OnKeyboardActionListener
    KeyboardView.OnKeyboardActionListener mListener = new KeyboardView.OnKeyboardActionListener() 
    {
        // When user lifts finger from keyboard key.
    	@Override
        public void onKey(int primaryCode, int[] keyCodes) 
        {
            // Only a focused view whose class is exactly EditText is edited, since getClass() ==
            // rejects subclasses. While a long delete runs, key codes are ignored so only the loop
            // edits.
            View focusCurrent = mParentActivity.getWindow().getCurrentFocus();
            if(focusCurrent != null && focusCurrent.getClass() == EditText.class && !mIsCLRLongPressActive)
            {
				processKeyPress(primaryCode, (EditText) focusCurrent);
			}
        }
        
        @SuppressLint("Override")
        @Override
        public void onPress(int primaryCode) 
        {
        	// Delete text with long press.
            if(primaryCode == -12) 
            {
	        	// The flag is raised before the worker starts, so a release that comes first
	        	// stops it. Each pass posts one delete to mHandler's thread instead of editing
	        	// the text from this worker thread.
	        	mIsCLRLongPressActive = true;
	        	// Each pass posts one delete of the character before the cursor in
	        	// mSourceTextView, then sleeps 150 ms, so about 6 to 7 deletes run per second. An
	        	// interrupt during the sleep is caught, and the loop rechecks the flag.
	        	mDeletingThread = new Thread(new Runnable() 
	        	{
					@Override
					public void run()
					{
						while(mIsCLRLongPressActive)
						{
							try 
			    			{
								mHandler.post(new Runnable() 
								{
									@Override
									public void run() 
									{
										processKeyPress(-12, mSourceTextView);
									}
								});
								
								Thread.sleep(150);
			    			}
			    			catch(Exception e)
			    			{
			    				
			    			}
						}
					}
				});
	        	
				mDeletingThread.start();
            }
        }

        @Override 
        public void onRelease(int primaryCode) 
        {
        	// Any key release clears the flag, and the interrupt cuts the worker's sleep short so
        	// it exits without another delete pass.
        	mIsCLRLongPressActive = false;
        	if (mDeletingThread != null)
        	{
        		mDeletingThread.interrupt();
        	}
        	// Clears the pressed-key highlight held by the view for this code.
        	mKeyboardView.unhighlightPressedKey(primaryCode);
        }

        // Swipes and text input are accepted and ignored; all editing comes through onKey and
        // onPress.
        @Override
        public void swipeLeft() { }
        @Override
        public void swipeRight() { }
        @Override
        public void swipeDown() { }
        @Override
        public void swipeUp() { }
        
        @Override
        public void onText(CharSequence text) { }
    };

    /**
     * Edits at the selection start; a selected range is not replaced, and text is inserted before
     * it. Negative codes are actions, and any other code is inserted as one character.
     */
    private void processKeyPress(int primaryCode, EditText hostEditText)
	{
		Editable editable = hostEditText.getText();
        int start = hostEditText.getSelectionStart();
        
        switch (primaryCode)
        {
        	// Removes one character before the cursor; at position 0 there is nothing before it,
        	// so nothing changes.
        	case -12: // delete
            {
            	if(start != 0)
				{
				    editable.delete(start - 1, start);
				}
            	break;
            }
            // Inserts a pair and puts the cursor between them: in "x+1" with the cursor at 3, the
            // text becomes "x+1()" with the cursor at 4.
            case -10: // ( )
            {
            	editable.insert(start, "()");
            	hostEditText.setSelection(start + 1);
            	break;
            }
            // Inserts a semicolon and a line break; before sending, the solver step turns line
            // breaks into semicolons too.
            case 59: // new line
            {
                editable.insert(start, ";\n");
                break;
            }
            case 40: // ( 
            {
            	editable.insert(start, "(");
            	break;
            }
            case 41: // )
            {
            	editable.insert(start, ")");
            	break;
            }
            case -13: // KEY_123
            {
            	// Tablets get their own XML layouts; both the 123 and ABC keys choose between the
            	// variants with Helpers.isTablet.
            	final MainActivity.KeyboardType keyboardType123 = Helpers.isTablet(mParentActivity) ? 
            			MainActivity.KeyboardType.KEYBOARD_123_TABLET :
            			MainActivity.KeyboardType.KEYBOARD_123;
            	setKeyboardType(keyboardType123);
            	break;
            }
            case -14: // KEY_ABC
            {
            	final MainActivity.KeyboardType keyboardABC = Helpers.isTablet(mParentActivity) ? 
            			MainActivity.KeyboardType.KEYBOARD_ABC_TABLET :
            			MainActivity.KeyboardType.KEYBOARD_ABC;
				setKeyboardType(keyboardABC);
            	break;
            }          
            case -11: // solve button in landscape
            {
        		// Empty text shows an alert whose button only dismisses it; otherwise the solve
        		// runs and saves to history.
        		if(hostEditText.getText().length() <= 0)
        		{
    				new AlertDialog.Builder(mParentActivity).setMessage("Please enter equation.").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
    				{
    				     public void onClick(DialogInterface dialog, int which) { }
    				}).show();
        		}
        		else
        		{
        			solveButtonPressed(hostEditText, true);
        		}
            	break;
            }
            case -15: // sqrt
            {	
    			// The cursor lands inside the parentheses: at position 0 the text becomes "√()"
    			// with the cursor at 2.
    			editable.insert(start, "√()");
    			hostEditText.setSelection(start + 2);
    			break;
            }
            case -16: // abs
            {
            	// The cursor is placed between the two bars, ready for the value.
            	editable.insert(start, "||");
            	hostEditText.setSelection(start + 1);
            	break;
            }
            default:
            {
            	// The code is cast to a 16-bit char, so 120 inserts "x" and 43 inserts "+".
            	char c = (char)primaryCode;
		        editable.insert(start, Character.toString(c));
                break;
            }
         }
	}
    
    /**
     * With no connection only an alert is shown. With empty text nothing happens. Otherwise the
     * keyboard is hidden, the result view is prepared and the drill is sent.
     */
    public void solveButtonPressed(EditText hostEditText, Boolean shouldSaveToHistory)
    {
		if(!mParentActivity.hasConnection())
		{
			new AlertDialog.Builder(mParentActivity).setMessage("Tiger Algebra requires a working internet connection").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
		    {
		         public void onClick(DialogInterface dialog, int which) 
		         {

		         }
		    }).show();
		}
		// nothing to solve when there is no text
		else if(hostEditText.getText().length() != 0)
		{
			hideCustomKeyboard();
			
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) hostEditText.getLayoutParams();
			// Passing 0 removes the ABOVE anchor, since the keyboard is now hidden.
			params.addRule(RelativeLayout.ABOVE, 0);

			final WebView web = (WebView) mParentActivity.findViewById(R.id.resultWebView);
			web.setVisibility(View.VISIBLE);
					
			// JavaScript is enabled, and pinch zoom works without on-screen zoom buttons.
			web.getSettings().setJavaScriptEnabled(true);
			web.getSettings().setSupportZoom(true);
			web.getSettings().setBuiltInZoomControls(true);
			web.getSettings().setDisplayZoomControls(false);
		
			// The dialog can be cancelled by back or by an outside touch, and cancelling stops the
			// page load.
			final ProgressDialog mDialog = new ProgressDialog(mParentActivity);
			mDialog.setMessage("Loading...");
			mDialog.setCancelable(true);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.show();
		
			mDialog.setOnCancelListener(new OnCancelListener() 
			{
				@Override
				public void onCancel(DialogInterface dialogInterface) 
				{
					web.stopLoading();
				}
			});
			
			web.setWebViewClient(new WebViewClient() 
			{
			   @Override
			   public void onPageFinished(WebView view, String url) 
			   {
				   // Dismisses the dialog on every page finish, including pages reached later in
				   // the same WebView.
				   mDialog.dismiss();
			   }
			});
			
			// record that solve was activated
			Bundle bundle = new Bundle();
		    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "1");
		    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "SOLVE_ACTIVATED");
		    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "SOLVE_EVENT");
		    // Logs one SELECT_CONTENT event with fixed item and type values for every solve that
		    // gets this far.
		    mParentActivity.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
			
			// Save drill to history.
			if (shouldSaveToHistory)
			{
				// History gets the text as typed, before the normalization below.
				mParentActivity.saveDrillToHistory(hostEditText.getText().toString());
			}

			// URL-encode drill text
			
			String toSend = hostEditText.getText().toString().replaceAll("\n", ";").replaceAll("\r\n", ";").replaceAll("\\s","");
		    
			// Line breaks become ";" first, so "\r\n" becomes "\r;" and the "\r" is then removed
			// with all other whitespace: "x+1=2\ny = 3" becomes "x+1=2;y=3". The raw text is kept
			// if encoding fails.
			String urlEncoded = toSend;
			
			try 
			{
				// UTF-8 percent-encoding: "√(4)" becomes "%E2%88%9A%284%29", and "+" becomes
				// "%2B".
				urlEncoded = URLEncoder.encode(toSend, "UTF-8");
			} 
			catch (final UnsupportedEncodingException e) { }
		    
			// The full request address is stored on the activity before reloadWebView is called.
			mParentActivity.mCurrentURL = "https://www.solver-service.example/api.aspx?apikey=API_KEY_PLACEHOLDER&drill=";
			mParentActivity.mCurrentURL += urlEncoded;

			mParentActivity.reloadWebView();
			
			Handler handler = new Handler(); 
		    handler.postDelayed(new Runnable() 
		    { 
		    	 public void run() 
		    	 { 
		    	 } 
		    }, 2000);
		}
    }
    
    /**
     * While the long-press flag is set, one delete step runs on mSourceTextView; otherwise the
     * worker is interrupted, so a delete press must have created it.
     */
    void deleteNext()
    {  	
	 	if(mIsCLRLongPressActive)
	 	{
	 		processKeyPress(-12, mSourceTextView);
	 	}
	 	else
	 	{
	 		mDeletingThread.interrupt();
	 	}
    }
}
