/*
 * UI text kept as public static fields that screens read. Because the fields are not final, they
 * can be reassigned at run time. Screens build their command labels and titles when they are
 * created, so a later change reaches only screens built after it.
 */
package unnamed;

public final class Strings {

    public static String About = "About";
    public static String ActivateLeague = "Activate league";
    public static String ActivationEmailFailed = "Unable to send activation email. You have probably supplied an invalid email address.";
    public static String Add = "Add";
    public static String AllMatches = "All matches";
    public static String AutoUpdate = "Auto update";
    public static String AvailableLeagues = "Available leagues";
    public static String AvailableVersions = "Available versions";
    public static String AwayMarker = "B";
    /**
     * The label for two different commands on the fixtures screen; they are told apart by object
     * identity, not by text.
     */
    public static String Back = "Back";
    public static String CheckForNewVersion = "Check for new version";
    public static String CheckingCache = "Checking cache";
    public static String CheckingForNewVersion = "Checking for new version";
    public static String Choose = "Choose";
    public static String ChooseLeague = "Choose league";
    public static String ChooseRssFeeds = "Choose RSS feeds";
    public static String ChooseTeam = "Choose team";
    public static String Configuration = "Configuration";
    public static String Connected = "Connected";
    public static String Connecting = "Connecting";
    /**
     * Ends with a space, so text added after it stays separate.
     */
    public static String ConnectingRetryLater = "Error connecting. Will retry soon. ";
    public static String ContactSupport = "Contact support@scoreline.example for help";
    public static String Continue = "Continue";
    public static String DataRetrieved = "Data retrieved";
    public static String DataUpdated = "Data is updated";
    public static String DeleteLog = "Delete log";
    public static String Download = "Download";

    public static String DownloadedData = "Downloaded data";
    public static String DownloadingFixtures = "Downloading fixtures";
    public static String DownloadingLeagues = "Downloading leagues";
    public static String DownloadingResults = "Downloading results";
    public static String DownloadingRounds = "Downloading rounds";
    public static String DownloadingTable = "Downloading table";
    public static String DownloadingTeams = "Downloading teams";
    public static String DownloadingTopScorer = "Downloading topscorer";
    public static String Email = "Email";
    /**
     * Holds a %1 marker that nothing here fills in.
     */
    public static String EmailAlreadyActivatedMessage = "This email has already been activated. An email has been sent to %1 with instructions on how to reset your subscription so you can activate the application on this phone";
    public static String EmailAlreadyInUse = "Email already in use";
    public static String EmailUnknownMessage = "This email address is unknown. Please enter the email you used when purchasing the application. ";
    public static String Upgrade = "Upgrade";
    public static String Ok = "OK";
    public static String Reconnect = "Reconnect";
    public static String UpgradeRequired = "You must upgrade";
    public static String EnterPurchaseEmail = "Please enter the email address you used when purchasing the application and click OK";
    public static String EnterValidEmail = "Please enter a valid email address before pressing OK";
    public static String ErrorConnecting = "Error connecting";
    public static String ErrorOccurred = "Error occured";
    public static String Exit = "Exit";
    public static String FavoriteTeam = "Favorite team";
    public static String FetchingData = "Fetching data";
    public static String Finished = "Finished";
    /**
     * Title of the fixtures canvas.
     */
    public static String Fixtures = "Fixtures";
    public static String LatestVersion = "You have the latest version";
    public static String Help = "Help";
    public static String HomeMarker = "H";
    public static String LeagueData = "League data";
    public static String LiveConnectError = "Error during LIVE connect";
    public static String Live = "Live";
    public static String LiveMatches = "Live matches";
    /**
     * TipAFriendScreen writes its own " to 2004" ending instead of using this field, so changing
     * it does not change that SMS.
     */
    public static String LiveScoreAlertSuffix = "to 2004 for LIVE scorealert";
    public static String MainMenu = "Main menu";
    public static String MatchDetails = "Match details";
    /**
     * TipAFriendScreen adds ":" when it uses this as a field label.
     */
    public static String Message = "Message";
    public static String NoMatchesToday = "No matches today";
    public static String UpgradeError = "Error during upgrade";
    public static String NewVersion = "New version";
    public static String NewSeasonUpdating = "New season, updating data. ";
    /**
     * Label of the fixtures screen's next-round command; PreviousCommand is its counterpart.
     */
    public static String Next = "Next";
    public static String NotSubscribing = "You are not subscribing";
    public static String NotSubscribingScoreHidden = "Not subscribing - not showing score";
    public static String OldVersionMessage = "You have an old version. Choose upgrade to let the application try to automatically upgrade to the latest version. ";
    public static String OnlyFavoriteTeam = "Only favorite team";
    public static String Options = "Options";
    public static String Phonenumber = "Phonenumber";
    public static String PreviousCommand = "Previous";
    public static String PreviousMatches = "Previous matches";
    /**
     * Same text as PreviousCommand, but a separate field, so each can change on its own.
     */
    public static String PreviousTitle = "Previous";
    public static String ProcessingMatchDates = "Processing matchdates";
    public static String ProcessingMatchResults = "Processing matchresults";
    public static String ProcessingTableData = "Processing tabledata";
    public static String ParsingData = "Parsing data";
    public static String Register = "Register";
    public static String RemoveLeague = "Remove league";
    /**
     * Joined with a space and the round number for the fixtures header.
     */
    public static String Round = "Round";
    public static String Received = "Received";
    public static String Refresh = "Refresh";
    public static String RssNews = "RSS news";
    public static String RedCard = "Red card";
    public static String ScoreAlert = "Score alert";
    public static String ScoreSound = "Score sound";
    public static String ScoreVolume = "Score volume";
    public static String SetResult = "Set result";
    public static String SendTo = "Send to";
    /**
     * Used both as the send command's label and as the first word of TipAFriendScreen's smsText.
     */
    public static String Send = "Send";
    public static String SendToFriend = "Send to friend";
    /**
     * Shown as "SMS " plus this text in the alert after a tip SMS goes out.
     */
    public static String Sent = "Sent";
    public static String Settings = "Settings";
    public static String ShowInLiveWindow = "Show in LIVE window";
    public static String ShowLastEvent = "Show last event";
    public static String ShowLog = "Show log";
    public static String ShowRounds = "Show rounds";
    public static String ShowTable = "Show table";
    /**
     * Follows Send in the title of the SMS form.
     */
    public static String Sms = "SMS";
    /**
     * Drawn in the bottom-left corner of the progress screen in the small font.
     */
    public static String SiteAddress = "www.scoreline.example";
    public static String InvalidEmail = "Invalid email";
    /**
     * Holds %1 and %2 markers that nothing here fills in.
     */
    public static String InvalidSubscriptionTemplate = "Your subscription is not valid. Send %1 to %2 to activate your subscription";
    /**
     * Added to both download links in the tip SMS; the value "no" also adds the smsText line.
     */
    public static String LanguageCode = "en";
    public static String SmsSentConfirmation = "SMS is sent. The subscription will be available within a few minutes. You must restart the application after you have received the confirmation SMS";
    public static String Subscription = "Subscription";
    public static String SubscriptionExpired = "Subscription expired";
    public static String SubscriptionExpiredMessage = "Your subscription has expired. Please go to www.scoreline.example to sign up for a new subscription";
    public static String Table = "Table";
    public static String TableDataNotAvailable = "Tabledata not available";
    /**
     * Label of the fixtures command that opens the tip form for the selected match.
     */
    public static String TipResult = "Tip result";
    public static String TopScorers = "Top scorers";
    public static String Started = "Started";
    /**
     * Title of the tip-a-friend form.
     */
    public static String TipFriend = "Tip a friend";
    public static String UnknownEmail = "Unknown email";
    public static String UnableToActivate = "Unable to activate";
    public static String UnableToActivateMessage = "Unable to activate your subscription. The server did not send a proper reply. Please try again later";
    public static String UpdateData = "Update data";
    public static String Username = "Username";
    /**
     * Default share text, followed by the league id; leagues of type 2 use UsefulProgram instead.
     */
    public static String UsefulProgramForFollowing = "Here is a useful program for following";
    public static String UsefulProgram = "Here is a useful program";
    /**
     * Ends the SMS for an upcoming match, after a blank line.
     */
    public static String VisitSite = "Visit scoreline.example";
    public static String YellowCard = "Yellow card";
}
