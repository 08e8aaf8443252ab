/*
 * Fixed English text for the program editor: frame and border titles, buttons, schedule and
 * condition wording, day names, and label arrays whose entries are picked by position. Every
 * member apart from one field is a static final constant, and the private constructor keeps the
 * class from being instantiated. Some strings are format patterns with %s or %d, and some carry
 * HTML markup. Several keep leading or trailing spaces that are part of the displayed text.
 */
package com.telrenix.resources.nls.d2d;

public class nls
{

	/**
	 * Private and empty, so the class serves only as a holder of static text.
	 */
	private nls()
	{
	}

	public static final String	d2dSummaryLabelAllSelected = "All Selected";
	public static final String	d2dSummaryLabelSortHelp = "Click Column Heading to Sort";
	public static final String	d2dSummaryButtonApply = "Apply";
	public static final String	d2dSummaryButtonEdit = "Edit";
	public static final String	d2dSummaryButtonRefresh = "Refresh";
	public static final String	d2dSummaryActionsSelect = "- Choose -";
	public static final String	d2dSummaryActionsEnable = "Enable";
	public static final String	d2dSummaryActionsDisable = "Disable";
	public static final String	d2dSummaryActionsRunIf = "Run (If)";
	public static final String	d2dSummaryActionsRunThen = "Run Then";
	public static final String	d2dSummaryActionsRunElse = "Run Else";
	public static final String	d2dSummaryActionsStop = "Stop";
	public static final String	d2dSummaryActionsRunAtReboot = "Enable Run At Startup";
	public static final String	d2dSummaryActionsNotRunAtReboot = "Disable Run At Startup";
	public static final String	d2dHoldCategoryAll = "All";
	/**
	 * Separators placed between time fields; the hour separators carry a space before the colon.
	 */
	public static final String	UDTimeChooserTimeHourSepLabel = " :";
	public static final String	UDTimeChooserHoursSepLabel = " :";
	public static final String	UDTimeChooserMinutesSepLabel = " ";
	/**
	 * Two entries: AM at index 0 and PM at index 1.
	 */
	public static final String[]	UDTimeChooserAmPm =
	{ "AM", "PM" };
	/**
	 * Two entries: After at index 0 and Before at index 1.
	 */
	public static final String[]	UDTimeChooserAfterBefore =
	{ "After", "Before" };

	public static final String	d2dFrameTitle = "ISY-26 Programs";
	/**
	 * %s is a String.format placeholder for the folder name, and this text is identical to
	 * d2dFolderHeading.
	 */
	public static final String	d2dFolderWarning = "<html><body><h2>Folder Conditions for '%s'</h2>"
			+ "<p>Add conditions to limit when programs in this folder are allowed to run." + "<br><br><hr><br></body></html>"; 
	public static final String	d2dFolderHeading = "<html><body><h2>Folder Conditions for '%s'</h2>"
			+ "<p>Add conditions to limit when programs in this folder are allowed to run." + "<br><br><hr><br></body></html>";
	public static final String	d2dFolderContentBorder = "Hold Conditions for Folder";
	public static final String	d2dProgramContentBorderNoProgram = "Program Content (no program selected)";
	public static final String	d2dProgramContentBorder = "Program Content for";
	public static final String	d2dProgramWriteBorder = "Add To Program";
	public static final String	d2dScheduleContentTypeButtonBorder = "Add To Schedule";
	public static final String	d2dConditionContentTypeButtonBorder = "Add Conditions";
	public static final String	d2dResponseContentTypeButtonBorder = "Add Actions";
	public static final String	d2dProgramWriteSelectedBorder = "";
	public static final String	d2dContentParenOpenAnd = "And";
	public static final String	d2dContentParenOpenOr = "Or";
	public static final String	d2dRestrictionOnlyCheckbox = "Restriction Only";
	public static final String	d2dDefaultTreeRootName = "My Programs";
	public static final String	d2dDefaultHoldTriggerName = "New Hold Program";
	public static final String	d2dDefaultTriggerName = "New Program";
	public static final String	d2dDefaultFolderName = "New Folder";
	public static final String	d2dProgramManageBorder = "Manage Programs";
	public static final String	d2dProgramManageRenameButton = "Rename";
	public static final String	d2dProgramManageAddProgramButton = "New Program";
	public static final String	d2dProgramManageAddHoldProgramButton = "New Hold";
	public static final String	d2dProgramManageAddFolderButton = "New Folder";
	public static final String	d2dProgramManageDeleteButton = "Remove";
	public static final String	d2dProgramManageSaveChangesButton = "Save Changes";
	public static final String	d2dProgramManageUndoChangesButton = "Undo Changes";
	public static final String	d2dProgramTreeBorder = "Programs";
	public static final String	d2dProgramWriteScheduleBorder = "Schedule";
	public static final String	d2dProgramWriteConditionBorder = "Condition";
	public static final String	d2dProgramWriteResponseBorder = "Action";
	public static final String	d2dProgramWriteCommentBorder = "Comment";
	public static final String	d2dProgramEnterComment = "Enter a comment for this program";
	public static final String	d2dProgramWriteEntryAddButton = "Add to ' If '";
	public static final String	d2dProgramWriteEntryAddThenButton = "Add to ' Then '";
	public static final String	d2dProgramWriteEntryAddFinallyButton = "Add to ' Else '";
	public static final String	d2dProgramWriteEntryUpdateButton = "Update";
	public static final String	d2dProgramWriteEntryRemoveButton = "Remove Line";
	public static final String	d2dProgramWriteEntryUpButton = "Move Line Up";
	public static final String	d2dProgramWriteEntryDownButton = "Move Line Down";
	public static final String	d2dAddScheduleButton = "Schedule";
	public static final String	d2dAddConditionButton = "Condition";
	public static final String	d2dAddResponseButton = "Action";
	public static final String	d2dChangeCommentButton = "Comment";
	public static final String	d2dCopyToClipboardButton = "To Clipboard";
	public static final String	d2dAndButton = "Add And ( .. )";
	public static final String	d2dOrButton = "Add Or ( .. )";
	public static final String	d2dShowParenLines = "Show Paren Lines";
	public static final String	d2dProgramWriteNoTriggerBorder = "No Current Program";
	/**
	 * Begins with a newline, which puts the hint one line below the top of the text.
	 */
	public static final String	d2dProgramWriteNoTriggerTextPane = "\nSelect an existing program or Create one by pressing 'New Program'";
	public static final String	d2dScheduleAt = "Time is";
	public static final String	d2dScheduleFrom = "From";
	public static final String	d2dScheduleTo = "To";
	public static final String	d2dScheduleFor = "For";
	public static final String	d2dScheduleOn = "On";
	public static final String	d2dScheduleTimeOnlyCheckbox = "Daily";
	/**
	 * Seven offsets indexed by days after the start: index 0 is the same day and index 2 is two
	 * days later.
	 */
	public static final String[]	d2dDayOffsetNames =
	{ "same day", "next day", "2 days later", "3 days later", "4 days later", "5 days later", "6 days later" };
	/**
	 * Four time sources: index 0 is a fixed time, 1 sunrise, 2 sunset and 3 last run.
	 */
	public static final String[]	d2dTimeTypeNames =
	{ "Time", "Sunrise", "Sunset", "Last Run" };
	/**
	 * All comes first, followed by one checkbox per weekday starting with Sunday.
	 */
	public static final String	d2dProgramDowAllCheckbox = "All";
	public static final String	d2dProgramDowSunCheckbox = "Sunday";
	public static final String	d2dProgramDowMonCheckbox = "Monday";
	public static final String	d2dProgramDowTueCheckbox = "Tuesday";
	public static final String	d2dProgramDowWedCheckbox = "Wednesday";
	public static final String	d2dProgramDowThuCheckbox = "Thursday";
	public static final String	d2dProgramDowFriCheckbox = "Friday";
	public static final String	d2dProgramDowSatCheckbox = "Saturday";
	/**
	 * Separator for joining the short day entries below, as in "Sun, Mon, Tue".
	 */
	public static final String	d2dProgramDowSep = ", ";
	public static final String	d2dProgramDowSunEntry = "Sun";
	public static final String	d2dProgramDowMonEntry = "Mon";
	public static final String	d2dProgramDowTueEntry = "Tue";
	public static final String	d2dProgramDowWedEntry = "Wed";
	public static final String	d2dProgramDowThuEntry = "Thu";
	public static final String	d2dProgramDowFriEntry = "Fri";
	public static final String	d2dProgramDowSatEntry = "Sat";
	public static final String	d2dProgramDowNever = "Never";
	public static final String	d2dProgramDowPrefix = "On";
	public static final String	d2dProgramFtSunrise = "Sunrise";
	/**
	 * The trailing space here, and on the Folder and Status type names, is part of the text.
	 */
	public static final String	d2dProgramFtSunset = "Sunset ";
	public static final String	d2dProgramFtLastRun = "Last Run Time for ";
	/**
	 * HTML entities that show as <Not Specified> only where the text is rendered as HTML.
	 */
	public static final String	d2dRefObjectDeleted = "&lt;Not Specified&gt;";
	/**
	 * Same And/Or wording as the paren-open texts above, but held as separate constants.
	 */
	public static final String	d2dProgramWriteConditionAnd = "And";
	public static final String	d2dProgramWriteConditionOr = "Or";
	public static final String	d2dConditionTypeNameFolder = "Folder ";
	public static final String	d2dConditionTypeTrigger = "Program";
	public static final String	d2dConditionTypeStatus = "Status ";
	public static final String	d2dConditionTypeControl = "Control";
	public static final String	d2dConditionTypeX10 = "X10";
	public static final String	d2dConditionTypeIr = "IR";
	public static final String	d2dConditionTypeElk = "Elk";
	public static final String	d2dConditionTypeModule = "Module";
	public static final String	d2dConditionTriggerEqual = "is";
	public static final String	d2dConditionTriggerTrue = "True";
	public static final String	d2dConditionTriggerFalse = "False";
	public static final String	d2dConditionIrEqual = "is";
	public static final String	d2dConditionIrNotEqual = "is not";

	public static final String	d2dConditionIrPressed = "Pressed";
	public static final String	d2dConditionIrDouble = "Double Pressed";
	public static final String	d2dConditionIrHeld = "Held";
	public static final String	d2dConditionIrReleased = "Released";
	public static final String	d2dResponseTypeTrigger = "Program";
	/**
	 * The only field here that is not final, so other code may replace this label at runtime and
	 * every later reader sees the new value.
	 */
	public static String	d2dResponseTypeDevice = "Device";
	public static final String	d2dResponseTypeX10 = "Send X10";
	public static final String	d2dResponseTypeNotify = "Notify";
	public static final String	d2dResponseTypeWait = "Wait";
	public static final String	d2dResponseTypeRepeat = "Repeat";
	public static final String	d2dResponseTypeSys = "System";

	public static final String	d2dResponseTypeElk = "Elk";

	public static final String	d2dResponseTypeSysPrefix = "System :";
	public static final String	d2dResponseTypeAdjust = "Adjust Scene";
	/**
	 * These eight texts match the d2dSummaryActions texts word for word but are separate
	 * constants, so changing one set leaves the other unchanged.
	 */
	public static final String	d2dResponseTriggerRunIf = "Run (If)";
	public static final String	d2dResponseTriggerRunThen = "Run Then";
	public static final String	d2dResponseTriggerRunElse = "Run Else";
	public static final String	d2dResponseTriggerStop = "Stop";
	public static final String	d2dResponseTriggerEnable = "Enable";
	public static final String	d2dResponseTriggerDisable = "Disable";
	public static final String	d2dResponseTriggerRunAtReboot = "Enable Run At Startup";
	public static final String	d2dResponseTriggerNotRunAtReboot = "Disable Run At Startup";
	/**
	 * Each Label variant holds the same text as its plain counterpart.
	 */
	public static final String	d2dResponseLinkPropertiesForLabel = "In Scene";
	public static final String	d2dResponseLinkPropertiesSetLabel = "Set";
	public static final String	d2dResponseLinkPropertiesFor = "In Scene";
	public static final String	d2dResponseLinkPropertiesSet = "Set";
	public static final String	d2dResponseRepeatEvery = "Every";
	public static final String	d2dResponseRepeatFor = "For";
	public static final String	d2dProgramWriteResponseSetLabel = "Set";
	public static final String	d2dProgramWriteResponseToLabel = "to";
	public static final String	d2dProgramWriteResponseTypeNotify = "Notify";
	public static final String	d2dWaitUntilFalse = "Wait until 'If' is no longer true";
	public static final String	d2dRepeatUntilFalse = "Repeat until 'If' is no longer true";
	/**
	 * %d takes the repeat count: String.format with 3 gives "Repeat 3 times".
	 */
	public static final String	d2dRepeatNTimes = "Repeat %d times";
	public static final String	d2dRepeatNote = "";
	/**
	 * Seventeen entries: unit codes 1 to 16 at indexes 0 to 15, then "-" at index 16.
	 */
	public static final String[]	d2dX10UnitCodes =
	{ "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "-" };
	/**
	 * Seventeen entries where index i names the command numbered i+1 in parentheses, so index 2 is
	 * "On (3)"; index 16 is the no-command entry. Preset Dim appears twice, at indexes 3 and 11.
	 */
	public static final String[]	d2dX10Commands =
	{ "All Lights Off (1)", "Status = off (2)", "On (3)", "Preset Dim (4)", "All Lights On (5)", "Hail Acknowledge (6)", "Bright (7)",
			"Status = On (8)", "Extended Code (9)", "Status Request (10)", "Off (11)", "Preset Dim (12)", "All Units Off (13)",
			"Hail Request (14)", "Dim (15)", "Extended Data (16)", "- No Command -" };
	/**
	 * Holds a single space entry: one blank line rather than an empty array.
	 */
	public static final String[]	d2dProgramContentEmptyScreen =
	{ " " };
	/**
	 * One message per section, in the same order as d2dProgramContentTitles: If asks for
	 * conditions, and Then and Else share the actions text.
	 */
	public static final String[]	d2dProgramContentSectionEmpty =
	{ "   - No Conditions - (To add one, press 'Schedule' or 'Condition')", "   - No Actions - (To add one, press 'Action')",
			"   - No Actions - (To add one, press 'Action')" };
	public static final String[]	d2dProgramContentTitles =
	{ "If", "Then", "Else" };
	/**
	 * Leading spaces indent this line the same way as the empty-section messages.
	 */
	public static final String	d2dProgramContentFolderThen = "   Allow the programs in this folder to run.";
	public static final String	d2dProgramCommentTitle = "Comment";
	public static final String	d2dOpenDRPending = "Pending";

}
