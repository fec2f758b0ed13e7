/*
 * Holds one user account as read from the web service, where the annotated fields take their JSON
 * names through Gson, together with lists the app fills in later such as files, customers, other
 * users and languages. Permission answers combine four inputs: the account type, the app's current
 * version string, the global rights letters and the rights string of each group. Node lookups walk
 * the session user's file tree, which is held by the application singleton, instead of this
 * object's own files field. Two instances count as equal when their usernames match.
 */
package de.ixlano.dataspace.wswrapper.beans;

import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.annotations.SerializedName;

import de.ixlano.dataspace.application.SspApp;
import de.ixlano.dataspace.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class User {

    private ArrayList<Node> files;
    private ArrayList<Settings> settings;
    private ArrayList<Customer> customers;
    private ArrayList<Texte> texts;
    private ArrayList<InfoList> infoListe;
    private ArrayList<User> users;
    private ArrayList<Language> languages;
    private String phoneNumber;
    private String company;
    private Language currentLanguage;
    /**
     * Filled by no method shown in this class.
     */
    private HashMap<String, ArrayList<Node>> nodesByPath;
    /**
     * Maps a folder or group file ID to the list of its children, filled recursively by
     * setNodesByPathArray; it must be created before that method runs.
     */
    private SparseArray<ArrayList<Node>> foldersById;
    private long filesTotalSpace;
    private long filesUsedSpace;
    private int asignedGroupPk;
    private String rights;
    private Boolean selectedByUser = false;

    @SerializedName("token")
    private String token;

    @SerializedName ("account_type")
    private int accountType = -1;

    private int spinnerAccountType = -1;

    @SerializedName ("expiration_date")
    private String expirationDate;

    @SerializedName ("firstname")
    private String firstname;

    @SerializedName ("last_customer")
    private int lastCustomerNr;

    @SerializedName ("locked_by_admin")
    private boolean lockedByAdmin;

    @SerializedName ("locked_for_mobile")
    private boolean lockedForMobile;

    @SerializedName ("mobile_lost")
    private boolean mobileLost;

    @SerializedName ("salutation")
    private String salutation;

    @SerializedName ("surname")
    private String surname;

    @SerializedName ("title")
    private String title;

    @SerializedName ("username")
    private String username;

    @SerializedName ("global_rights")
    private String globalRights;

    @SerializedName ("usernr")
    private int userNr;

    @SerializedName ("groups")
    private HashMap<Integer,Group> groups;

    @SerializedName ("in_app_purchase")
    public int in_app_purchase;

    /**
     * Starts at OK, so hasError stays false until setError stores some other code.
     */
    private int errorCode = Util.Errors.OK;//request status
    
    /**
     * Rights letters that are matched by substring against rights strings, for example "a" inside
     * a group's rights text.
     */
    public static class Rights{
    	public static final String A="a";//administrator
    	public static final String B="b";
    	public static final String S="s";
    	public static final String P="p";
    	public static final String U="u";
    	
    	public static final String C="c";
    	public static final String E="e";
    	public static final String D="d";
    }
    
    /**
     * Compared against accountType; only ADMIN takes part in the permission checks below.
     */
    public static class AccountType{
    	public static final int USER=0;
    	public static final int ADMIN=2;
    }
    
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int account_type) {
        this.accountType = account_type;
    }

    public int getSpinnerAccountType() {
        return spinnerAccountType;
    }

    public void setSpinnerAccountType(int spinnerAccountType) {
        this.spinnerAccountType = spinnerAccountType;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expiration_date) {
        this.expirationDate = expiration_date;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstName(String firstname) {
        this.firstname = firstname;
    }

    public int getLastCustomerNr() {
        return lastCustomerNr;
    }

    public void setLastCustomerNr(int last_customer_nr) {
        this.lastCustomerNr = last_customer_nr;
    }

    public boolean isLockedByAdmin() {
        return lockedByAdmin;
    }

    public void setLockedByAdmin(boolean locked_by_admin) {
        this.lockedByAdmin = locked_by_admin;
    }

    public boolean isLockedForMobile() {
        return lockedForMobile;
    }

    public void setLockedForMobile(boolean locked_for_mobile) {
        this.lockedForMobile = locked_for_mobile;
    }

    public boolean isMobileLost() {
        return mobileLost;
    }

    public void setMobileLost(boolean mobile_lost) {
        this.mobileLost = mobile_lost;
    }

    public String getSalutation() {
        return salutation;
    }

    public void setSalutation(String salutation) {
        this.salutation = salutation;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getGlobalRights() {
        return globalRights;
    }

    public void setGlobalRights(String globalRights) {
        this.globalRights = globalRights;
    }

    public int getUserNr() {
        return userNr;
    }

    public void setUserNr(int userNr) {
        this.userNr = userNr;
    }

    public HashMap<Integer, Group> getGroups() {
        return groups;
    }

    public void setGroups(HashMap<Integer, Group> groups) {
        this.groups = groups;
    }

    public int getError() {
        return errorCode;
    }

    public void setError(int error) {
        this.errorCode = error;
    }
    
    public boolean hasError(){
    	return errorCode!=Util.Errors.OK;
    }
    
    

    public ArrayList<Language> getLanguages() {
        return languages;
    }

    public void setLanguages(ArrayList<Language> languages) {
        this.languages = languages;
    }

    public ArrayList<Customer> getCustomers() {
        return customers;
    }

    public void setCustomers(ArrayList<Customer> customers) {
        this.customers = customers;
    }

    public ArrayList<Settings> getSettings() {
        return settings;
    }

    public void setSettings(ArrayList<Settings> settings) {
        this.settings = settings;
    }

    public long getFilesTotalSpace() {
        return filesTotalSpace;
    }

    public void setFilesTotalSpace(long files_total_space) {
        this.filesTotalSpace = files_total_space;
    }

    public long getFilesUsedSpace() {
        return filesUsedSpace;
    }

    public void setFilesUsedSpace(long files_used_space) {
        this.filesUsedSpace = files_used_space;
    }

    public ArrayList<Node> getFiles() {
        return files;
    }

    public void setFiles(ArrayList<Node> files) {
        this.files = files;
    }

    public Language getLanguage() {return currentLanguage;}

    public void setLanguage(Language currentLanguage) {this.currentLanguage = currentLanguage;}

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public ArrayList<InfoList> getInfoListe() {
        return infoListe;
    }

    public void setInfoListe(ArrayList<InfoList> infoListe) {
        this.infoListe = infoListe;
    }

    public ArrayList<Texte> getTexts() {
        return texts;
    }

    public void setTexts(ArrayList<Texte> texts) {
        this.texts = texts;
    }

    public ArrayList<User> getUsers() {
        return users;
    }
    
    /**
     * Splits the user list into two lists: index 0 holds users with an admin right in at least one
     * group, and index 1 holds everyone else. If users is null, the loop throws, the Throwable is
     * logged, and the caller gets null instead of an array.
     */
    public ArrayList<User>[] getUsersListsByType(){
    	try{
    	ArrayList<User> arrAdmins=new ArrayList<User>();
    	ArrayList<User> arrUsers=new ArrayList<User>();
    	for(User user:users){
    		if(user.hasAdminRightForAtLeastOneGroup())arrAdmins.add(user);
    		else arrUsers.add(user);
    	}
    	// Java cannot create a generic array directly, so a raw ArrayList array is built and
    	// assigned unchecked.
    	ArrayList<User>[] lists=new ArrayList[]{arrAdmins,arrUsers};
    	Util.logD(User.class,"getUsersListsByType admins "+arrAdmins.size()+" users "+arrUsers.size());
    	return lists;
    	}catch(Throwable t){
    		Util.logE(User.class,Util.getStackTrace(t));
    	}
    	return null;
    	
    }

    public void setUsers(ArrayList<User> users) {
        this.users = users;
    }

    /**
     * Reads the single rights string of this user and ignores per-group rights, so it can differ
     * from hasAdminRightForAtLeastOneGroup.
     */
    public boolean isAdmin(){
    	return this.rights!=null&&this.rights.contains(Rights.A);
    }
    
    public int getGroupPkAsigned() {
    	return asignedGroupPk;
    }

    public void setGroupPkAsigned(int asignedGroupPk) {
        this.asignedGroupPk = asignedGroupPk;
    }

    public String getRights() {
        return rights;
    }

    public void setRights(String rights) {
        this.rights = rights;
    }

    public Boolean getSelectedByUser() {
        return selectedByUser;
    }

    public void setSelectedByUser(Boolean selectedByUser) {
        this.selectedByUser = selectedByUser;
    }

    /**
     * Finds the top-level node for the group and then compares the name exactly, case included,
     * against that node's direct children only. It returns null if the group node is missing or
     * has no child list.
     */
    public Node getNodeByNameAndGroupPk(int groupPk, String name) {
        Node node = getNodeByGroupPk(groupPk);

        if (node != null && node.getNodesList() != null) {
            for (Node curNode : node.getNodesList()) {
                if (curNode.getName().equals(name)) return curNode;
            }
        }

        return null;
    }

    /**
     * Returns the top-level node of the session user's files with the given group pk.
     */
    public Node getNodeByGroupPk(int groupPk) {
        // Walks the session user's files, so the result is the same whichever User instance this
        // is called on, and the session user must have files set.
        for (Node node : SspApp.i().getSessionUser().getFiles()) {
            if (node.getGroupPk() == groupPk) return node;

            if(node.getNodesList() != null) {
                getNodeByGroupPk(node.getGroupPk());
            }
        }

        return null;
    }

    /**
     * Walks the tree depth first and records each group or folder node's child list under its file
     * ID. A node with no child list gets a new empty list, so a lookup by its ID still finds an
     * entry.
     */
    private void setNodesByPathArray(ArrayList<Node> nodes) {
        for (Node node : nodes) {
            if (node.isGroup() || node.isFolder()) {
                ArrayList<Node> nodeNodes;

                if (node.getNodesList() == null) {
                    nodeNodes = new ArrayList<Node>();
                } else {
                    nodeNodes = node.getNodesList();
                }
                // SparseArray.append keeps keys sorted; if an ID repeats, the later entry replaces
                // the earlier one.
                foldersById.append(node.getFileID(), nodeNodes);
                Util.logI(User.class, "FolderId: " + node.getFileID() + " folder name: " + node.getName());
                setNodesByPathArray(nodeNodes);
            }
        }
    }

    @Override
    public String toString() {
        return "token "+ token +
        		"\naccount_type "+accountType+
        		"\nexpiration_date "+expirationDate+
        		"\nfirstname "+firstname+
        		"\nlast_customer_nr "+lastCustomerNr+
        		"\nlocked_by_admin "+lockedByAdmin+
        		"\nlocked_for_mobile "+lockedForMobile+
        		"\nmobile_lost "+mobileLost+
        		"\nsalutation "+salutation+
        		"\nsurname "+surname+
        		"\ntitle "+title+
        		"\nusername "+username+
        		"\nglobalRights "+globalRights+
        		"\nuserNr "+userNr+
        		"\nerror "+errorCode+
        		"\ngroups "+groups;
    }

    /**
     * Builds a label such as "Expires: X" when pExpirationDate is "Expires" and the stored date is
     * "X". TextUtils.isEmpty treats null and "" the same way, so both produce pNoExpirationDate
     * alone.
     */
    public String getExpirationString(String pExpirationDate, String pNoExpirationDate){
        StringBuilder strBuild = new StringBuilder();
        String space = ": ";

        if(!TextUtils.isEmpty(getExpirationDate())) {
            strBuild.append(pExpirationDate);
            strBuild.append(space);
            strBuild.append(expirationDate);
        } else {
            strBuild.append(pNoExpirationDate);
        }

        return strBuild.toString();
    }

    /**
     * Turns the salutation into the other language's word, then appends title, first name and
     * surname separated by spaces. salutation must be non-null, and a null title or name is
     * appended as the text "null".
     */
    public String getUserInfo(){
        StringBuilder strBuild = new StringBuilder();
        String space = " ";

        // Language number 1 maps English salutations to German ones; every other language number
        // maps German to English.
        if(SspApp.i().getLanguageNr()==1){
            String currentSalutation = "";
            if (salutation.contains("Mr")) currentSalutation = "Herr";
            // This check must come after the "Mr" check: "Mrs" also contains "Mr", so for "Mrs"
            // the first test sets "Herr" and this one overwrites it with "Frau".
            if (salutation.contains("Mrs")) currentSalutation = "Frau";
            // A salutation that matches neither word is kept as received.
            if (currentSalutation.equals("")) strBuild.append(salutation);
            else strBuild.append(currentSalutation);
        } else {
            String currentSalutation = "";
            if (salutation.contains("Herr")) currentSalutation = "Mr.";
            if (salutation.contains("Frau")) currentSalutation = "Mrs.";
            if (currentSalutation.equals("")) strBuild.append(salutation);
            else strBuild.append(currentSalutation);
        }

        strBuild.append(space);
        strBuild.append(title);
        strBuild.append(space);
        strBuild.append(firstname);
        strBuild.append(space);
        strBuild.append(surname);

        return strBuild.toString();
    }

    /**
     * Compares each group's own pk field in a linear scan instead of using the map key, and
     * returns null for a null or empty map or when nothing matches.
     */
    public Group getGroupWithPk(int pk) {
        if(groups != null && groups.size() != 0) {
            for (Integer key : groups.keySet()) {
                Group group = groups.get(key);
                if(group.getGroupPk() == pk) return group;
            }
        }
        return null;
    }

    public boolean isUser(){
        return (accountType != -1);
    }

    /**
     * True for an ADMIN account on the "version_20" version, or when the global rights string
     * contains "z".
     */
    public boolean hasGlobalRight(){
        return (SspApp.i().getCurrentVersion().equals("version_20") && accountType == AccountType.ADMIN) ||
                (globalRights != null && globalRights.contains("z"));
    }

    /**
     * An ADMIN account qualifies on every version; otherwise hasGlobalRight decides.
     */
    public boolean shouldLoadUsersTab(){
        return accountType == AccountType.ADMIN || hasGlobalRight();
    }

    /**
     * An ADMIN on "version_20" passes for every group. Otherwise the group's rights string must
     * contain "a". The long pk is cast to int because a boxed Long would never equal the map's
     * Integer keys.
     */
    public boolean hasAdminRightForGroup(long groupPk){
        if((SspApp.i().getCurrentVersion().equals("version_20") && accountType == AccountType.ADMIN)) return true;
        if(groups != null ){
            Group group = groups.get((int) groupPk);
            if(group != null && group.getRights() != null)
                return group.getRights().contains("a");
        }
        return false;
    }

    /**
     * Returns false when the map is null or empty, even for a "version_20" admin, because the
     * version check inside hasAdminRightForGroup is only reached through the loop.
     */
    public boolean hasAdminRightForAtLeastOneGroup(){
        if(groups != null ){
            for (Integer key : groups.keySet()) {
                Group group = groups.get(key);
                if(hasAdminRightForGroup(group.getGroupPk())) return true;
            }
        }
        return false;
    }

    /**
     * Grants any right to a "version_20" admin and to any user who has admin rights in the group.
     * Otherwise the right's letter must appear in the group's rights string.
     */
    public boolean hasRightFor(String right, long groupPk){
        if((SspApp.i().getCurrentVersion().equals("version_20") && accountType == AccountType.ADMIN) ||
                hasAdminRightForGroup(groupPk)) return true;

        if(groups != null ){
            Group group = groups.get((int) groupPk);
            // A rights string containing the text "null" never grants a right directly. Apart from
            // that, this is a case-sensitive substring test.
            if(group != null && group.getRights() != null && !group.getRights().contains("null") && group.getRights().contains(right)) return true;
            // The letters e and c, in either case, fall back to u. For example, with group rights
            // "u" and right "e", the direct test fails, the recursion asks for "u", and "u" is
            // found, so the answer is true. Because the recursive call asks for u, which is
            // neither e nor c, it cannot fall back again.
            if(Rights.E.equalsIgnoreCase(right) || Rights.C.equalsIgnoreCase(right))
                return hasRightFor(Rights.U,groupPk);
        }

        return false;
    }

    /**
     * Requires global rights to be set and tests only that string by substring.
     */
    public boolean hasGlobalRightsFor(String right, long groupPk){
    	return getGlobalRights().contains(right);
    }

    /**
     * A BASIC customer always gets false. Otherwise an ADMIN account gets true, and a holder of
     * global right "z" needs admin rights in at least one group. Any Throwable is logged and also
     * yields false.
     */
    public boolean hasRightToCreateUsers(boolean ifCustomerIsBASIC){
        try{
            Util.logE(User.class,"Customers: "+customers);
            Util.logE(User.class,"globalRights: "+globalRights);
            if(!ifCustomerIsBASIC && accountType == AccountType.ADMIN)return true;
            if(!ifCustomerIsBASIC && globalRights != null && globalRights.contains("z")) return hasAdminRightForAtLeastOneGroup();
        } catch (Throwable t){
            Util.logE(User.class,t.getMessage());
        }
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!(obj instanceof User))
            return false;
        User o=(User)obj;
        // Equality rests only on username, which must be non-null on this object, and it matches
        // hashCode so users work as HashMap keys and in contains().
        return this.username.equals(o.username);
    }

    @Override
    public int hashCode() {
        return this.username.hashCode();
    }
}
