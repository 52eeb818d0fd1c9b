import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/** 
 * A text field with multi-tap key input, symbol input
 * and cursor control.
 */
public class SearchBox extends TextField {

	/** Default for usesNextLabel. */
	private static boolean predictive = true;
	/** Stores the timestamp of the last cursor blink */
	private long lastBlink = System.currentTimeMillis();

	/** When set true, the inline cursor will be visible */
	private boolean blinkOn = true;

	/** The cursor position in the input field */
	private int cursorPos = -1;
	
	/** Set to true while a key is held down. */
	private boolean keyHeld;
	
	/** Stores the timestamp of the last key pressed */
	private long lastKeyTime;

	/** When set, the mode commands are added to the screen's commands
	 * in edit mode; otherwise the clear command replaces the left command.
	 */
	private boolean interactive = true;

	/** Stores the timestamp of the last key activity */
	private long lastActivity;

	/** Saves the text before the pending character was inserted */
	private String savedText;

	/**
	 * The time in milliseconds after which a pending character is accepted.
	 */
	private int idleTimeout = 1000;

	/** Set after a character was inserted that another press
	 * of the same key may still replace.
	 */
	private boolean pending;

	/** Counts the presses of the same key */
	private int pressCount = 0;

	/** Internal storage of the last pressed key */
	private int lastKey;

	/** The last key held down on the keyboard */
	private int heldKey;

	// Mode commands, which are displayed in edit mode

	/** The label for the clear command. */
	private static String clearLabel = "Clear";
	/** The label for the T9 command. */
	private static String t9Label = "T9";
	/** The label for the keyboard toggle command. */
	private static String toggleLabel = "Keyboard Toggle";

	/** Set to true when holding down a key */
	private boolean repeating;

	/** Stores the command replaced while editing */
	private ButtonCommand tempCommand;
	
	/** Maps each input mode to a table from key codes to the
	 * characters that repeated presses of the key cycle through.
	 */
	private static Hashtable charMaps;
	
	/** 
	 * The current input mode.
	 */
	private String mode = "Abc";
	/** 
	 * The input modes.
	 */
	private static String[] modes = {"Abc", "ABC", "abc", "123"};
	/** An array of allowed modes (Abc, ABC, abc, ...) */
	private String[] allowedModes = modes;
	
	/** Modes whose letter case follows the text before the cursor.
	 */
	private static Vector autoCaseModes = new Vector();
	
	/** The time in milliseconds the cursor stays visible.
	 */
	private int cursorOnTime = 800;
	/** The time in milliseconds the cursor stays hidden.
	 */
	private int cursorOffTime = 200;
	
	/** When set, typing a letter switches to text input.
	 */
	private static boolean autoMode = true;
	/** Set once a letter was typed; key releases are only passed on then.
	 */
	private static boolean capsState = false;
	/** When set, key codes are inserted as typed characters */
	private boolean textInput = capsState;

	/** When set, the screen's commands are saved and removed while editing.
	 */
	private boolean usesNextLabel = predictive;

	/** Saves the screen's commands while editing. */
	private ButtonCommand[] savedCommands;

	/**
	 * Receives cursor events from notifyPointer: type 0 after a delete, 1 after a new or accepted
	 * character, 2 after a pending character is replaced or the text is set (position -1).
	 */
	private EventDispatcher listener = new EventDispatcher();

	/**
	 * flagJ is only read through isFlagJ; leftRightStartsEdit lets LEFT and RIGHT enter edit mode.
	 */
	private boolean flagJ = true;
	private boolean leftRightStartsEdit = true;

	/** The key code that cycles the input mode (#) */
	private static int hashKey = '#';

	/** The command added when the device has soft keys.
	 */
	private ButtonCommand extraCmd;

	/** The clear command */
	private ButtonCommand clearCmd = new ModeCommand(this, clearLabel, 1);

	/** The T9 command */
	private ButtonCommand t9Cmd = new ModeCommand(this, t9Label, 2);

	/** The keyboard toggle command */
	private ButtonCommand toggleCmd = new ModeCommand(this, toggleLabel, 3);

	/**
	 * Offered by the symbol menu; 25 characters fill a grid of 5 rows of 5.
	 */
	private static final char[] defaultSpecialChars =
    {
        '.', ',', '?', '!', '$', '@', '\'', '-', '_', ')',
            '(', ':', ';', '&', '/', '~', '\\', '%', '*', '#', '+', '>', '=', '<', '\"'
    };

    /**
     * setSpecialChars replaces this for all boxes; the grid gets length / 5 rows, rounded down.
     */
    private static char[] specialChars = defaultSpecialChars;

    /** Provides a mapping from the physical key number to the
     * characters that key cycles through on sequential presses.
     */
    private static final String[] keyLetters =
    {
        ' ' + "0",
            '.' + ",?!\'\"1-()@/:_",
            "ABC" + '2',
            "DEF" + '3',
            "GHI" + '4',
            "JKL" + '5',
            "MNO" + '6',
            "PQRS" + '7',
            "TUV" + '8',
            "WXYZ" + '9',
    };

	public final boolean isFlagJ()
	{
	    return flagJ;
	}

    /** 
     * Construct a default SearchBox.
     */
    public SearchBox() {
        super(1, 20);
        setLabel("TextField");
    }

    /**
     * Construct a SearchBox with the given text.
     */
    public SearchBox(String s) {
        super(s, 1, 20);
        setLabel("TextField");
    }

    /** Removes the character immediately preceding the current
     * cursor position.
     */
    protected final void deleteChar() {
        // Does nothing at cursor 0 or on empty text. Example: "abc" with cursor 2 becomes "ac"
        // with cursor 1. Any pending press is dropped.
        String s = getText();
        if (s.length() > 0 && cursorPos > 0) {
            cursorPos--;
            super.setText(s.substring(0, cursorPos) + s.substring(cursorPos + 1, s.length()));
            resetPending();
            notifyPointer(0, cursorPos);
        }
    }

   
    /**
     * Accepts the pending character: the next press of the same key starts a new character.
     */
    private void resetPending() {
        pending = false;
        savedText = null;
        pressCount = 0;
    }
    
    public final boolean isPending() {
        return pending;
    }

    /** Sets the mode to newMode, such as
     * ABC, abc, Abc, or 123.
     */
    private void setMode(String newMode) {
        mode = newMode;
        updateDisplay();
    }

    /** A NUMERIC field types digits: "123" is its only input mode. */
    public final void setConstraint(int constraint) {
        super.setConstraint(constraint);
        if ((constraint & javax.microedition.lcdui.TextField.CONSTRAINT_MASK) == javax.microedition.lcdui.TextField.NUMERIC) {
            allowedModes = new String[] {"123"};
            setMode("123");
        }
    }

    /** Returns the current mode */
    public final String getMode() {
        return mode;
    }

    public final String[] getAllowedModes() {
        return allowedModes;
    }

    /**
     * Turns a mode name into a map key. For example, "Abc" becomes "ABC" when the nearest
     * non-space character before the cursor is '.' or there is none, and "abc" otherwise.
     */
    private String caseFor(String modeName){
    	// Upper case after a period (spaces skipped) or at the start
        // of the text, else lower case.
        boolean upCase = true;
        int checkPos = cursorPos - 1;
        if (pending) {
            // With a character pending, the cursor is just after it, so the scan starts one
            // further back.
            checkPos--;
        }
    	String curText = getText();
        // Keeps the scan inside the text when the cursor lies past its end.
        if (checkPos >= curText.length()) {
            checkPos = curText.length() - 1;
        }
        for (; checkPos >= 0; checkPos--) {
            char c = curText.charAt(checkPos);
            if (c == '.') {
                break;
            }
            if (c != ' ') {
                upCase = false;
                break;
            }
        }
        if (upCase) {
            modeName = modeName.toUpperCase();
        } else {
            modeName = modeName.toLowerCase();
        }
    	return modeName;
    }
    
    /** Returns the character for the given key and press count
     * in the current mode, or '\0' when the key has none.
     */
    private char pickChar(int presses, int keyCode, boolean longPress) {
        // If the character mapping does not exist, set it up.
        if (charMaps == null) {
            // The maps are built once, on first use, and shared by all boxes; listing "Abc" here
            // makes that mode take its case from the text.
            autoCaseModes.addElement("Abc");
                       
            charMaps = new Hashtable();

            // For the ABC mode, initialize the map of letters to use as the string.
            Hashtable ABCChars = new Hashtable();
            for (int i = 0; i < keyLetters.length; i++) {
                // Keys are character codes '0'..'9', so key '2' maps to "ABC2" and key '1' to the
                // punctuation list ending in '1'.
                ABCChars.put(new Integer('0' + i), keyLetters[i]);
            }
            charMaps.put("ABC", ABCChars);
            
            //For lower-case lettering
            Hashtable abcChars = new Hashtable();
            for (int i = 0; i < keyLetters.length; i++) {
                abcChars.put(new Integer('0' + i), keyLetters[i].toLowerCase());
            }
            charMaps.put("abc", abcChars);

            // And for the number mode. . .
            Hashtable _123Chars = new Hashtable();
            // For numbers 0 - 9.
            for (int c = 0; c < 10; c++) {
                // Set the key of the number to be the character.
                char cc = (char) ('0' + c);
                // Put the key/value pair for each number.
                _123Chars.put(new Integer('0' + c), new StringBuffer().append("").append(cc).toString());
            }
            charMaps.put("123", _123Chars);
        }

        String keyMode = mode;
        // A long press always gives the digit.
        if (longPress) {
            // A held key always gives the key's digit, since each "123" entry has one character.
            keyMode = "123";
        } else {
            // Pick upper or lower case from the text before the cursor.
            if (autoCaseModes.contains(mode)) {
            	keyMode = caseFor(keyMode);
            }
        }
        Hashtable kh = (Hashtable) charMaps.get(keyMode);
        String letters;
        if ((letters = (String) kh.get(new Integer(keyCode))) != null) {
            // The press count wraps. For example, key '2' in "abc" mode cycles "abc2", so the
            // fifth press (count 4) gives 'a' again.
            return letters.charAt(presses % letters.length());
        } else {
            return '\0';
        }
    }
    
    final void onChanged() {
        
    }
    
    /**
     * -1 means no position yet; anything outside -1..length throws.
     */
    private void setCursor(int pos) {
        if (pos < -1 || pos > getText().length()) {
            throw new IllegalArgumentException("Illegal cursor position: " + pos);
        }
        cursorPos = pos;
    }

    /**
     * The result is never above the text length; a cursor of -1 is returned as -1.
     */
    public final int getCursor() {
        // If text is null, then we're set to 0.
        if (getText() == null) {
            return 0;
        }
        // Cursor position can never exceed the length of the text.
        return Math.min(getText().length(), cursorPos);
    }

    /**
     * text must not be null; a cursor of -1 or past the end moves to the end, and any other
     * position is kept.
     */
    public final void setText(String text) {
        super.setText(text);
        notifyPointer(2, -1);
        if (cursorPos < 0) {
            cursorPos = text.length();
        } else if (cursorPos > text.length()) {
            cursorPos = text.length();
        }
    }
    
    /**
     * Clear and backspace keys delete rather than insert, so they bypass both input paths.
     */
    private static boolean isModeKey(int keyCode) {
        if (keyCode == BaseScreen.clearKeyCode || keyCode == BaseScreen.backspaceKeyCode) {
            return true;
        }
        return false;
    }

    public final boolean isT9() {
        return textInput;
    }
    
    /**
     * Handles a key press in the current input mode.
     * Returns true when the key was consumed.
     */
    private boolean handleKey(int keyCode, boolean longPress) {
        // A different key accepts the pending character.
        if (lastKey != keyCode && pending) {
            resetPending();
        }
        lastKey = keyCode;
        boolean isModeKey = isModeKey(keyCode);
        // In text input, positive key codes are inserted as characters; other codes fall through
        // to the navigation checks.
        if (textInput && !isModeKey) {
            // Insert the typed character directly.
            if (keyCode > 0) {
                if (savedText == null) {
                    savedText = getText();
                }
                if (cursorPos < 0) {
                    cursorPos = 0;
                }
                insertText(new StringBuffer().append("").append((char) keyCode).toString());
                resetPending();
                notifyPointer(1, cursorPos);
                return true;
            }
        } else {
            // Multi-tap: pick the character for the number of presses of this key.
            char replaceChar = pickChar(pressCount, keyCode, longPress);
            // A cursor of -1 is treated as 0 before inserting.
            cursorPos = Math.max(cursorPos, 0);
            if (replaceChar != '\0') {
                if (savedText == null) {
                    savedText = getText();
                }
                // The first press inserts, and later presses replace that character within
                // savedText. Example: "hi" with cursor 2, key '2' gives "hia", and a second press
                // gives "hib".
                if (!pending) {
                    insertText(new StringBuffer().append("").append(replaceChar).toString());
                    // Set in pending mode.
                    pending = true;
                    pressCount++;
                } else {
                    // Replace the pending character within the saved text.
                    String newText = savedText.substring(0, cursorPos - 1) + replaceChar + savedText.substring(cursorPos - 1, savedText.length());
                    pending = true;
                    pressCount++;
                    super.setText(newText);
                }
                // In 123 mode a character is never pending.
                if (mode.equals("123")) {
                    // In "123" mode each digit is accepted at once, so pressing the same key again
                    // adds another digit.
                    resetPending();
                    notifyPointer(1, cursorPos);
                }
                else if (pressCount == 1) {
                    notifyPointer(1, cursorPos);
                }
                else {
                    notifyPointer(2, cursorPos);
                }
                return true;
            }
        }
        // Reached only for keys that produced no character: action 5 moves right and action 2
        // moves left, wrapping at the ends.
        int action = DisplayInfo.getInstance().getGameAction(keyCode);
        if (action == Canvas.RIGHT) {
            cursorPos++;
            // Wrap to the start.
            if (cursorPos > getText().length()) {
                cursorPos = 0;
            }
            updateDisplay();
            return true;
        }
        else if (action == Canvas.LEFT) {
            cursorPos--;
            // Wrap to the end.
            if (cursorPos < 0) {
                cursorPos = getText().length();
            }
            updateDisplay();
            return true;
        }
        // '#' steps through allowedModes: Abc, ABC, abc, 123, then back to Abc.
        if (keyCode == hashKey) {
        	// Cycle to the next mode. . .
            for (int i = 0; i < allowedModes.length; i++) {
                if (allowedModes[i].equals(mode)) {
                	i++;
                    if (i < allowedModes.length) {
                    	setMode(allowedModes[i]);
                    } else {
                    	// Cycle to the first mode.
                        setMode(allowedModes[0]);
                    }
                    break;
                }
            }
            return true;
        }
        else if (isModeKey) {
            // A long press of clear empties the field; a short press deletes one character.
            if (longPress) {
                // Clear the entire text field.
                setText("");
                resetPending();
            } else {
                deleteChar();
            }
            return true;
        }
        else if (keyCode == '*') {
            // Invoke the symbol menu.
            ButtonCommand cancelCmd = new ButtonCommand("Cancel");
            // The symbol menu has only a Cancel command; a chosen symbol comes back through
            // ScreenChangeListener.
            MenuForm.show(null, buildSymbolPanel(), new ButtonCommand[] {cancelCmd});
            return true;
        }
        return false;
    }

    /**
     * Inserts the string at the current cursor position.
     */
    protected final void insertText(String add) {
        // cursorPos must be 0 or more. It is advanced before the splice, so cursorPos - 1 is the
        // insertion point. Example: "ac" with cursor 1 and add "b" gives "abc" with cursor 2. The
        // overridden setText also fires a type 2 event.
        String curText = getText();
        cursorPos++;
        setText(curText.substring(0, cursorPos - 1) + add + curText.substring(cursorPos - 1, curText.length()));
        if (add.length() > 1) {
            // For text longer than one character, the cursor moves past all of it.
            cursorPos += add.length() - 1;
        }
    }
    
    private ListPanel buildSymbolPanel()
    {

        ScreenChangeListener sclistener = new ScreenChangeListener(this);

        // Cache the special characters.
        char[] sc = specialChars;
        // Five buttons per row.
        ListPanel buttons = new ListPanel(new GridLayout(sc.length / 5, 5));
        ActionButton button;
        for (int i = 0; i < sc.length; i++) {
            // Set the label of the button to the given character.
            button = new ActionButton("" + sc[i]);
            button.setAlignment(4);
            // Add a listener to the button.
            button.addListener(sclistener);
            // Add the action button.
            buttons.add(button);
        }
        return buttons;
    }

    public final void keyPressed(int keyCode) {
        if (!isActive()) {
            return;
        }
        keyHeld = false;
        lastActivity = System.currentTimeMillis();
        // While repeating, tick has already handled the held key as a long press, so it is not
        // handled again.
        if (!repeating) {
            if (handleKey(keyCode, false)) {
                return;
            }
        }
        repeating = false;
        super.keyPressed(keyCode);
    }
    
    /** Sets the characters offered by the symbol menu.
    */
    public static void setSpecialChars(char[] chars) {
        specialChars = chars;
    }
    
	public final void setActive(boolean active) {
		super.setActive(active);
        // Leave edit mode when deactivated.
        if (!active && isEditing()) {
        	setEditing(false);
            if (interactive) {
                // Clear the special mode commands.
                restoreCommands(clearCmd, t9Cmd, toggleCmd);
            } else {
                BaseScreen form = getScreen();
                form.setCommand(tempCommand);
                tempCommand = null;
            }
            keyHeld = false;
        }
    }
	
    public final void onKeyUp(int key) {
        // capsState is static, so once any box has switched to text input, key releases reach the
        // base class for all boxes.
        if (capsState) {
            super.onKeyUp(key);
        }
    }

    public final void onKeyDown(int key) {
    	
    	// Break if the text field is not active.
        if (!isActive()) {
            return;
        }

        keyHeld = true;
        heldKey = key;
        lastKeyTime = System.currentTimeMillis();
        // The first letter key code switches this box to direct text input for good, and sets the
        // shared capsState.
        if (autoMode && !textInput) {
            // Typing a letter switches to text input.
            if ( (key >= 'a' && key <= 'z') || (key >= 'A' && key <= 'Z') ) {
                capsState = true;
                textInput = true;
            }
        }

        if (!isEditing()) {
            // Decide whether the key enters edit mode.
            boolean enable;
            if (isActive()) {
                int action = DisplayInfo.getInstance().getGameAction(key);
                if (textInput && !isModeKey(key)) {
                    if (key > 0 || action == Canvas.FIRE || (leftRightStartsEdit && (action == Canvas.LEFT || action == Canvas.RIGHT))) {
                        enable = true;
                    } else {
                        enable = false;
                    }
                } else {
                    if ((key >= '0' && key <= '9') || isModeKey(key) || action == Canvas.FIRE || (leftRightStartsEdit && (action == Canvas.LEFT || action == Canvas.RIGHT))) {
                        enable = true;
                    } else {
                        enable = false;
                    }
                }
            } else {
                enable = false;
            }
            // A key that enters edit mode is consumed here and is not inserted.
            if (enable) {
            	// Switch in to edit mode.
                setEditing(true);
                // Set up the commands.
                if (interactive) {
                    // The mode commands are disabled before they are placed on the screen.
                    t9Cmd.setEnabled(false);
                    toggleCmd.setEnabled(false);
                    clearCmd.setEnabled(false);
                    tempCommand = swapCommands(clearCmd,t9Cmd,toggleCmd);
                    return;
                } else {
                    BaseScreen form = getScreen();
                    tempCommand = form.getLeftCommand();
                    form.setCommand(clearCmd);
                    return;
                }
            }
        }

        // Key actions 8, 1 and 6 leave edit mode; in text input, only negative key codes count, so
        // typed characters do not.
        if (isEditing()) {
            // Leave edit mode on these key actions.
            int action = DisplayInfo.getInstance().getGameAction(key);
            boolean check = false;
            if (textInput) {
                if (key < 0 && (action == Canvas.FIRE || action == Canvas.UP || action == Canvas.DOWN)) {
                    check = true;
                }
            } else {
                if (action == Canvas.FIRE || action == Canvas.UP || action == Canvas.DOWN) {
                    check = true;
                }
            }
            if (check) {
                setEditing(false);
                if (interactive) {
                	// Restore the commands.
                    restoreCommands(clearCmd,t9Cmd,toggleCmd);
                } else {
                    BaseScreen form = getScreen();
                    form.setCommand(tempCommand);
                    tempCommand = null;
                }

                endEdit();
                return;
            }
        }
        // While editing, keys are not passed on; keyPressed handles them.
        if (isEditing()) {
            return;
        }
        super.onKeyDown(key);
    }

    private ButtonCommand swapCommands(ButtonCommand cmdClear, ButtonCommand t9Cmd, ButtonCommand toggleCmd) {
        BaseScreen form = getScreen();
        // Keep the current left command unless it is one of the mode commands.
        ButtonCommand tempCmd;
        // If the left command is already a mode command, the earlier saved command is kept so it
        // is not lost.
        if ((tempCmd = form.getLeftCommand()) instanceof ModeCommand) {
            tempCmd = this.tempCommand;
        }
        // The screen's commands are saved only once per edit; restoreCommands sets savedCommands
        // back to null.
        if (usesNextLabel && savedCommands == null) {
            // Save and remove the screen's commands.
            int i;
            savedCommands = new ButtonCommand[form.getItemCount()];
            for (i = 0; i < savedCommands.length; i++) {
                savedCommands[i] = form.getCommand(i);
            }
            form.clearCommands();

            if (DisplayInfo.getInstance().hasSoftKeys()) {
                getScreen().insertCommand(getToggleCommand());
                extraCmd = getScreen().getCommand(0);
            }
        }

        if (DisplayInfo.getInstance().hasNumericKeys()) {
            form.setCommandAt(toggleCmd, 0);
        }

        form.setCommandAt(cmdClear, 0);
        form.setCommandAt(t9Cmd, 0);
        form.setCommand(cmdClear);
        return tempCmd;
    }
    
    protected final boolean isFocusable() {
        return true;
    }
    
    /**
     * Each select toggles edit mode and swaps the commands in or out.
     */
    protected final void onSelect() {
        if (!isEditing()) {
            setEditing(true);
            if (interactive) {
            	t9Cmd.setEnabled(false);
            	clearCmd.setEnabled(false);
            	toggleCmd.setEnabled(false);
                tempCommand = swapCommands(clearCmd,t9Cmd,toggleCmd);
            } else {
                BaseScreen form = getScreen();
                tempCommand = form.getLeftCommand();
                form.setCommand(clearCmd);
            }
            return;
        }
        if (isEditing()) {
        	setEditing(false);
            if (interactive) {
                // Clear the special mode commands.
                restoreCommands(clearCmd, t9Cmd, toggleCmd);
            } else {
                BaseScreen form = getScreen();
                form.setCommand(tempCommand);
                tempCommand = null;
            }
            endEdit();
            return;
        }
        if (isEditing()) {
            return;
        }
    }
    
    private void restoreCommands(ButtonCommand cmdClear, ButtonCommand cmdT9, ButtonCommand cmdToggle) {
        BaseScreen form = getScreen();
        form.removeCommand(cmdClear);
        form.removeCommand(cmdT9);
        if (extraCmd != null) {
            form.removeCommand(extraCmd);
        }
        form.removeCommand(cmdToggle);
        form.setCommand(tempCommand);
        // Put the saved commands back.
        if (usesNextLabel && savedCommands != null) {
            // The saved commands are added back from last to first.
            for (int i = savedCommands.length - 1; i >= 0; i--) {
            	form.addCommand(savedCommands[i]);
            }
            savedCommands = null;
        }
    }

    final void resetTimers() {
        // Does nothing when idle. Otherwise it leaves edit mode, accepts any pending character and
        // clears the held and repeat state.
        if (isEditing() || keyHeld || pending) {
        	setEditing(false);
            BaseScreen form;
            // The commands are restored only when the box is on a screen.
            if (interactive && (form = getScreen()) != null) {
                restoreCommands(clearCmd, t9Cmd, toggleCmd);
            }
            lastActivity = System.currentTimeMillis();
        	resetPending();
            keyHeld = repeating = false;
        }
    }
    
    final void clearTimers() {
        lastActivity = System.currentTimeMillis();
        repeating = keyHeld = false;
    }
    
    public final void onBindView(Event e) {
    	AppContext.getInstance().getLookAndFeel().paintTextField(e, this);
    	// The cursor is painted only while it is in its visible phase and the box is shown and
    	// active.
    	if (blinkOn)
            if (isShown() && isActive()) {
            	AppContext.getInstance().getLookAndFeel().paintTextFieldCursor(e, this);
            }
    }
    
    protected final Renderer calcPreferredSize() {
        return AppContext.getInstance().getLookAndFeel().getTextFieldSize(this);
    }
    
    protected final void onAttach() {
    	getScreen().setKeyListener(this);
    }
    
    /**
     * Returns true when the blink changes so the box is repainted. The cursor is visible for 800
     * ms and hidden for 200 ms; a blink change returns early, so the held-key and pending checks
     * wait until the next tick.
     */
    public final boolean tick() {
        boolean tick = super.tick();
        if (isShown()) {
            long now = System.currentTimeMillis();
            // Blink the cursor.
            if (blinkOn) {
                if (now - lastBlink > cursorOnTime) {
                    lastBlink = now;
                    blinkOn = false;
                    return true;
                }
            } else {
                if (now - lastBlink > cursorOffTime) {
                    lastBlink = now;
                    blinkOn = true;
                    return true;
                }
            }
            if (keyHeld) {
            	// A held key is handled as a long press.
                if ((now - lastKeyTime) >= 800L) {
                    int key = heldKey;
                    boolean alreadyRepeating = true;
                	repeating = true;
                    handleKey(key, alreadyRepeating);
                }
            } else if (pending) {
                // A pending character is accepted after idleTimeout (1000 ms) without key
                // activity.
                if (now - lastActivity > idleTimeout) {
                    resetPending();
                }
            }
        } else {
            // A hidden box keeps the cursor off, so onBindView sends no typing events.
            blinkOn = false;
        }
        return tick;
    }
    
    /** 
     * Moves the cursor to the character under the pointer.
     */
    public final void onPointerPressed(int x, int y) {
    	String text = getText();
        int count = text.length();
        int wholeText = count;
        int cursor = 0;
        TextRenderer tr = getStyle().getRenderer();
        int tx = x - getLeftInset();
        // The cursor goes to the last index whose preceding text is narrower than tx. Example:
        // "abc" at 6 px per character with tx 14 gives cursor 2, and tx 20 gives 3. Empty text
        // gives 0.
        for (int i = 0; i < count &&
                     (tx > tr.measure(text, 0, i)); i++) {
            cursor = i;
        }
        // Behind the end of the text the cursor goes after the last character.
        if ((cursor == wholeText - 1) && (tr.measure(text) < tx)) {
            cursor = wholeText;
        }
        setCursor(cursor);

        // A tap outside edit mode only enters edit mode.
        if (!isEditing()) {
            onSelect();
            return;
        }
        updateDisplay();
    }

    public final void setInteractive(boolean on) {
        interactive = on;
    }

    /**
     * Convenience method for firing a cursor movement event.
     */
    private void notifyPointer(int type, int pos) {
        if (listener != null) {
            listener.firePointer(pos, type);
        }
    }

    final void setTextInternal(String s) {
        super.setTextInternal(s);
        // Text set internally always leaves the cursor at its end.
        setCursor(s.length());
    }
    
    public final boolean isEditable() {
    	return true;
    }

	static long setActivity(SearchBox inst, long aClock) {
		inst.lastActivity = aClock;
		return aClock;
	}

	/**
	 * These ignore their flag argument and always return false.
	 */
	static boolean clearHeld(SearchBox inst, boolean b) {
		inst.keyHeld = false;
		return false;
	}

	static boolean clearRepeat(SearchBox inst, boolean t) {
		inst.repeating = false;
		return false;
	}

	static boolean setTextInput(SearchBox inst, boolean on) {
		inst.textInput = on;
		return on;
	}

	/**
	 * Steps to the next allowed input mode, as the '#' key does.
	 */
	static void nextMode(SearchBox inst) {
		for (int i = 0; i < inst.allowedModes.length; i++) {
			if (inst.allowedModes[i].equals(inst.mode)) {
				inst.setMode(inst.allowedModes[(i + 1) % inst.allowedModes.length]);
				break;
			}
		}
	}
}
