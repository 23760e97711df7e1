package org.solbetra.webct.dao;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Holds details for a Learning Context object.
 */
public class LearningContextVO
{
	/**
	 * Type level for the server object.
	 */
	public final static int TYPELEVEL_SERVER = 10;

	/**
	 * Type level for a domain object.
	 */
	public final static int TYPELEVEL_DOMAIN = 15;
	
	/**
	 * Type level for an institution object.
	 */
	public final static int TYPELEVEL_INSTITUTION = 20;
	
	/**
	 * Type level for a division object.
	 */
	public final static int TYPELEVEL_DIVISION = 25;
	
	/**
	 * Type level for a group object.
	 */
	public final static int TYPELEVEL_GROUP = 30;
	
	/**
	 * Type level for a course object.
	 */
	public final static int TYPELEVEL_COURSE = 80;

	/**
	 * Type level for a section object.
	 */
	public final static int TYPELEVEL_SECTION = 90;

	/**
	 * Type level for a learning group object.
	 */
	public final static int TYPELEVEL_LEARNING_GROUP = 95;

	/**
	 * Type level for all objects.
	 */
	public final static int TYPELEVEL_ALL = 99;
	
	private long lcId;
	private long parentLcId;
	private String glcId;
	private String dataSource;
	private String name;
	private String title;
	private String longDescription;
	private String fullDescription;
	private String organizationName;
	private String organizationType;
	private String organizationUnit;
	private String administrativePeriod;
	/**
	 * Null when the source supplied zero. The date getters hand out null rather than 0 for a
	 * missing date.
	 */
	private Long startDateTime = null;
	private int startDateRestricted;
	private Long endDateTime = null;
	private int endDateRestricted;
	private String imsSource;
	private String imsId;
	private int typeLevel;
	private String path;
	private String templateId;
	/**
	 * Null above institution level. Long 0 marks an ID still to be looked up; any other value is
	 * the resolved ID.
	 */
	private Long instLCId = null;
	private String email;
    private String webLink;
    private Long lastArchivedDateTime = null;
    private TermVO term;
	

/**
 * Create a learning context object.
 * <p>
 * To be used by the DAO only.  Date values of zero are stored as null;
 * the institution ID is only kept for institution level objects and below.
 */
LearningContextVO(String administrativePeriod, long endDateTime,
						int endDateRestricted, String fullDescription, 
						String glcId, String imsId, String imsSource, long lcId,
						String longDescription, String name,
						String organizationName, String organizationType,
						String organizationUnit, long parentLcId,
						String path, long startDateTime, int startDateRestricted,
						String templateId, String title, int typeLevel,
						long instLCId, String dataSource, String email,
                        String webLink, long lastArchivedDateTime, TermVO term)
{
	this.administrativePeriod = administrativePeriod;
	
	// Zero marks a missing date, so the field is left null. getEndDateTime then returns null, and
	// %K and %L format to an empty string.
	if (endDateTime != 0) {
		this.endDateTime = new Long(endDateTime);
	}
	this.endDateRestricted = endDateRestricted;
	this.fullDescription = fullDescription;
	this.glcId = glcId;
	this.imsId = imsId;
	this.imsSource = imsSource;
	this.lcId = lcId;
	this.longDescription = longDescription;
	this.name = name;
	this.organizationName = organizationName;
	this.organizationType = organizationType;
	this.organizationUnit = organizationUnit;
	this.parentLcId = parentLcId;
	this.path = path;
	// Same zero-to-null rule as the end date.
	if (startDateTime != 0) {
		this.startDateTime = new Long(startDateTime);
	}
	this.startDateRestricted = startDateRestricted;
	this.templateId = templateId;
	this.title = title;
	this.typeLevel = typeLevel;
	// Levels compare as numbers, with deeper nesting having higher values. This keeps the ID for
	// institutions and everything under them (20 to 99). For server and domain the field stays
	// null, so getInstitutionLCId returns null without a lookup.
	if (typeLevel >= TYPELEVEL_INSTITUTION) {
		this.instLCId = new Long(instLCId);
	}
	this.dataSource = dataSource;
	this.email = email;
    this.webLink = webLink;
    // Zero means no archive date and leaves the field null.
    if (lastArchivedDateTime != 0) {
        this.lastArchivedDateTime = new Long(lastArchivedDateTime);
    }
	this.term = term;
}
	
	/**
	 * Create a learning context object with most information supplied as 
	 * string representations.
	 * 
	 * @param administrativePeriod		Period during which the learning
	 * 									context is administered.
	 * @param endDateTime				End date as a long represented as a string.
	 * @param endDateRestricted			
	 * @param fullDescription
	 * @param glcId
	 * @param imsId
	 * @param imsSource
	 * @param lcId
	 * @param longDescription
	 * @param name
	 * @param organizationName
	 * @param organizationType
	 * @param organizationUnit
	 * @param parentLcId
	 * @param path
	 * @param startDateTime				Start date as a long represented as a string.
	 * @param startDateRestricted
	 * @param templateId
	 * @param title
	 * @param typeLevel 				Type level; one of the TYPELEVEL_ constants.
	 */
	public LearningContextVO(String administrativePeriod,
							String endDateTime, int endDateRestricted,
							String fullDescription, 
							String glcId, String imsId,
							String imsSource, long lcId, String longDescription, String name,
							String organizationName, String organizationType, String organizationUnit,								
							long parentLcId, String path, String startDateTime,
							int startDateRestricted, String templateId,
							String title, int typeLevel)
	{
		// Both date strings must parse as longs. Null or non-numeric text throws
		// NumberFormatException before any field is set, and "0" gives a null date. The
		// institution ID is passed as 0, so for institution level and below it is looked up on the
		// first call to getInstitutionLCId. Data source, email, web link, archive date and term
		// all stay null.
		this(administrativePeriod, Long.parseLong(endDateTime), endDateRestricted,
				fullDescription, glcId, imsId, imsSource, lcId, longDescription,
				name, organizationName, organizationType, organizationUnit, parentLcId,
				path, Long.parseLong(startDateTime), startDateRestricted,
				templateId, title, typeLevel, 0, null, null, null, 0, null);
	}
	
	/**
	 * Get the period during which the learning context is administered.
	 * 
	 * @return The period as a string value.
	 */
	public String getAdministrativePeriod()
	{
		return administrativePeriod;
	}
	
	/**
	 * Get the data source.
	 * @return The data source.
	 */
	public String getDataSource()
	{
		return dataSource;
	}
	
	/**
	 * Get the email address of the learning context object.
	 * 
	 * @return  The email address as a string value.
	 */
	public String getEmail()
	{
		return email;
	}
	
	/**
	 * Get the end date as a long value represented as a string.
	 * <p>
	 * @return The end date represented as a long value in a string.
	 * @see #getEndDateTime()
	 */
	public String getEndDate()
	{
		// A missing date is held as null, so this returns the text "null" rather than "0". Code
		// that parses the result back as a long has to allow for that.
		return String.valueOf(endDateTime);
	}

	/**
	 * Get the end date.
	 * Note that an end date of zero means a useful date is not available.
	 * In this case, a null value is returned.
	 * 
	 * @return The end date as a long value, or null.
	 * @see  org.solbetra.webct.dao.LearningContextVO#getStartDateTime()
	 */
	public Long getEndDateTime()
	{
		return endDateTime;
	}
	
	/**
	 * Return the value of the <tt>endDateRestricted</tt> field.
	 * 
	 * @return  Integer value indicating whether the <tt>endDate</tt>
	 * 			field has a restriction on it.
	 */
	public int getEndDateRestricted()
	{
		return endDateRestricted;
	}
	
	/**
	 * Get the full description.
	 * 
	 * @return The full description as a string value.
	 */
	public String getFullDescription()
	{
		return fullDescription;
	}
	
	/**
	 * Get the GLC ID of the learning context object.
	 * 
	 * @return The GLC ID as a string value.
	 */
	public String getGlcId()
	{
		return glcId;
	}
	
	/**
	 * Get the IMS ID.
	 * 
	 * @return The IMS ID as a string value.
	 */
	public String getImsId()
	{
		return imsId;
	}
	
	/**
	 * Get the IMS source.
	 * 
	 * @return The IMS source as a string value.
	 * @see org.solbetra.webct.dao.LearningContextVO#getImsId()
	 */
	public String getImsSource()
	{
		return imsSource;
	}
	
	/**
	 * Get the learning context id of the institution the object is in.
	 * 
	 * @return The learning context ID.  If the object is not in an institution,
	 * 		   or the lookup fails, then <tt>null</tt> is returned.
	 */
	public Long getInstitutionLCId()
	{
		// A stored zero means the institution ID was not supplied. The first call resolves it
		// through the service and caches the result in this field, so later calls skip the lookup.
		// If the lookup fails, the field becomes null and stays null, and later calls do not
		// retry.
		if (instLCId != null && instLCId.longValue() == 0) {
			// look it up
			try {
				instLCId = LearningContextService.getInstance().getLCIdAncestor(new Long(lcId), LearningContextVO.TYPELEVEL_INSTITUTION);
			}
			catch (VistaDataException e) {
				// something went wrong
				instLCId = null;
			}
		}
		// otherwise have it stored
		
		return instLCId;
	}
	
	/**
	 * Get the last archived date as a long value.
	 * 
	 * @return The last archived date time, or null if not available.
	 */
	public Long getLastArchivedDateTime()
	{
		return lastArchivedDateTime;
	}
	
	/**
	 * Get the learning context id.
	 * 
	 * @return The learning context ID.
	 */
	public long getLcId()
	{
		return lcId;
	}

	/**
	 * Get the learning context id.
	 * 
	 * @return The learning context ID.
	 */
	public Long getLCId()
	{
		// Returns a new Long on each call, so compare results with equals, not ==.
		return new Long(lcId);
	}
	
	/**
	 * Get the long description.
	 * 
	 * @return The long description as a string value.
	 */
	public String getLongDescription()
	{
		return longDescription;
	}

	/**
	 * Get the name.
	 * 
	 * @return The name as a string value.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Get the organization name.
	 * 
	 * @return The organization name as a string value.
	 */
	public String getOrganizationName()
	{
		return organizationName;
	}

	/**
	 * Get the organization type.
	 * 
	 * @return The organization type as a string value.
	 */
	public String getOrganizationType()
	{
		return organizationType;
	}
	
	/**
	 * Get the organization unit.
	 * 
	 * @return The organization unit as a string value.
	 */
	public String getOrganizationUnit()
	{
		return organizationUnit;
	}
	
	/**
	 * Get the learning context id of the object in which this learning
	 * context object is placed.
	 * 
	 * @return The parent's learning context ID.
	 */
	public long getParentLcId()
	{
		return parentLcId;
	}
	
	/**
	 * Get the learning context id of the object in which this learning
	 * context object is placed.
	 * 
	 * @return The parent's learning context ID.
	 * @see  org.solbetra.webct.dao.LearningContextVO#getParentLcId()
	 */
	public Long getParentLCId()
	{
		return new Long(parentLcId);
	}
	
	/**
	 * Get the learning context path.
	 * 
	 * @return The learning context path as a string value.
	 */
	public String getPath()
	{
		return path;
	}
	
	/**
	 * Get the start date as a long value represented as a string.
	 * <p>
	 * @return The start date represented as a long value in a string.
	 * @see #getStartDateTime()
	 */
	public String getStartDate()
	{
		// As with getEndDate, a missing start date yields the text "null".
		return String.valueOf(startDateTime);
	}

	/**
	 * Get the start date.
	 * 
	 * @return The start date as a long value, or null.
	 * @see  org.solbetra.webct.dao.LearningContextVO#getEndDateTime()
	 */
	public Long getStartDateTime()
	{
		return startDateTime;
	}
	
	/**
	 * Return the value of the <tt>startDateRestricted</tt> field.
	 * 
	 * @return  Integer value indicating whether the <tt>startDate</tt>
	 * 			field has a restriction on it.
	 */
	public int getStartDateRestricted()
	{
		return startDateRestricted;
	}
	
	/**
	 * Get the template ID.
	 * 
	 * @return The template ID as a string value.
	 */
	public String getTemplateId()
	{
		return templateId;
	}
	
	/**
	 * Get the title.
	 * 
	 * @return The title as a string value.
	 */
	public String getTitle()
	{
		return title;
	}
	
	/** 
	 * Get the type of the learning context object as a string.
	 * 
	 * @return  String representation of the type level, or "UNKNOWN".
	 */
	public String getTypeLabel()
	{
		// TYPELEVEL_ALL and any unlisted value fall to the default and read "UNKNOWN".
		String typeLabel = null;
		switch(typeLevel) {
			case TYPELEVEL_SERVER:
				typeLabel = "SERVER";
				break;
			case TYPELEVEL_DOMAIN:
				typeLabel = "DOMAIN";
				break;
			case TYPELEVEL_INSTITUTION:
				typeLabel = "INSTITUTION";
				break;
			case TYPELEVEL_DIVISION:
				typeLabel = "DIVISION";
				break;
			case TYPELEVEL_GROUP:
				typeLabel = "GROUP";
				break;
			case TYPELEVEL_COURSE:
				typeLabel = "COURSE";
				break;
			case TYPELEVEL_SECTION:
				typeLabel = "SECTION";
				break;
			case TYPELEVEL_LEARNING_GROUP:
				typeLabel = "LEARNING_GROUP";
				break;
			default:
				typeLabel = "UNKNOWN";
		}
		
		return typeLabel;
	}
	
	/**
	 * Get the type level of the learning context object.
	 * <br />
	 *
	 * @return The type level as an integer value.
	 */
	public int getTypeLevel()
	{
		return typeLevel;
	}
	
	/**
	 * Get the web link.
	 * 
	 * @return The web link as a string value.
	 */
	public String getWebLink()
	{
		return webLink;
	}
		
	/**
	 * Get the term object associated with this learning context object.
	 * 
	 * @return  The associated term object.
	 */
	public TermVO getTerm()
	{
		return term;
	}
	
	/**
	 * Get the object's name formatted according to the supplied format,
	 * using the application's default date and time formats.
	 * <p>
	 * %C to %L are replaced by fields of this object, %0 to %9 by fields
	 * of the parent object.
	 * 
	 * @param format  Format to procsss.
	 * @return  The formatted string.
	 */
	public String getFormattedName(String format)
	{
		return getFormattedName(format, null, null);
	}
	
	/**
	 * Get the object's name formatted according to the supplied format.
	 * <p>
	 * %C to %L are replaced by fields of this object, %0 to %9 by fields
	 * of the parent object.
	 * 
	 * @param format  Format to procsss.
	 * @param dateFormat  Date format for all date formats.  If null,
	 * <br />
	 * 					  the application's default date format will be used.
	 * @param timeFormat  Time format for all time formats.  If null,
	 * <br />
	 * 					  the application's default time format will be used.
	 * @return  The formatted string.
	 */
	public String getFormattedName(String format, String dateFormat, String timeFormat)
	{
		String nameFormat = WebCTApplication.nullToEmpty(format);
		LearningContextVO parentLC = null;
		
		// if no format is specified, use the application's defaults
		if (dateFormat == null) {
			// Only null picks up the application default. An empty pattern is kept and formats to
			// empty text.
			dateFormat = WebCTApplication.getDateFormat();
		}
		if (timeFormat == null) {
			timeFormat = WebCTApplication.getTimeFormat();
		}
		
		// see if there are any characters for this object
		if (nameFormat.matches(".*%[C-L].*")) {
			if (nameFormat.indexOf("%C") >= 0) {
				nameFormat = nameFormat.replace("%C", WebCTApplication.nullToEmpty(name));
			}
			if (nameFormat.indexOf("%D") >= 0) {
				nameFormat = nameFormat.replace("%D", WebCTApplication.nullToEmpty(longDescription));
			}
			if (nameFormat.indexOf("%E") >= 0) {
				nameFormat = nameFormat.replace("%E", WebCTApplication.nullToEmpty(fullDescription));
			}
			if (nameFormat.indexOf("%F") >= 0) {
				nameFormat = nameFormat.replace("%F", WebCTApplication.nullToEmpty(imsSource));
			}
			if (nameFormat.indexOf("%G") >= 0) {
				nameFormat = nameFormat.replace("%G", WebCTApplication.nullToEmpty(imsId));
			}
			if (nameFormat.indexOf("%H") >= 0) {
				nameFormat = nameFormat.replace("%H", WebCTApplication.nullToEmpty(title));
			}
			if (nameFormat.indexOf("%I") >= 0) {
				nameFormat = nameFormat.replace("%I", formatDateTime(startDateTime, dateFormat));
			}
			if (nameFormat.indexOf("%J") >= 0) {
				nameFormat = nameFormat.replace("%J", formatDateTime(startDateTime, timeFormat));
			}
			if (nameFormat.indexOf("%K") >= 0) {
				nameFormat = nameFormat.replace("%K", formatDateTime(endDateTime, dateFormat));
			}
			if (nameFormat.indexOf("%L") >= 0) {
				nameFormat = nameFormat.replace("%L", formatDateTime(endDateTime, timeFormat));
			}
		}
		
		// for parent?
		if (parentLcId != 0 && nameFormat.matches(".*%[0-9].*")) {
			try {
				// If this lookup fails, the exception is swallowed and every parent code is left
				// unreplaced in the returned text.
				parentLC = LearningContextService.getInstance().getLCInfo(new Long(parentLcId));
				
				// For example, with parent name "Fall" and name "BIO101", the format "%1 %C"
				// returns "Fall BIO101".
				if (nameFormat.indexOf("%0") >= 0) {
					nameFormat = nameFormat.replace("%0", WebCTApplication.nullToEmpty(parentLC.getImsSource()));
				}
				if (nameFormat.indexOf("%1") >= 0) {
					nameFormat = nameFormat.replace("%1", WebCTApplication.nullToEmpty(parentLC.getName()));
				}
				if (nameFormat.indexOf("%2") >= 0) {
					nameFormat = nameFormat.replace("%2", WebCTApplication.nullToEmpty(parentLC.getLongDescription()));
				}
				if (nameFormat.indexOf("%3") >= 0) {
					nameFormat = nameFormat.replace("%3", WebCTApplication.nullToEmpty(parentLC.getFullDescription()));
				}
				if (nameFormat.indexOf("%4") >= 0) {
					nameFormat = nameFormat.replace("%4", WebCTApplication.nullToEmpty(parentLC.getImsId()));
				}
				if (nameFormat.indexOf("%5") >= 0) {
					nameFormat = nameFormat.replace("%5", WebCTApplication.nullToEmpty(parentLC.getTitle()));
				}
				if (nameFormat.indexOf("%6") >= 0) {
					nameFormat = nameFormat.replace("%6", formatDateTime(parentLC.getStartDateTime(), dateFormat));
				}
				if (nameFormat.indexOf("%7") >= 0) {
					nameFormat = nameFormat.replace("%7", formatDateTime(parentLC.getStartDateTime(), timeFormat));
				}
				if (nameFormat.indexOf("%8") >= 0) {
					nameFormat = nameFormat.replace("%8", formatDateTime(parentLC.getEndDateTime(), dateFormat));
				}
				if (nameFormat.indexOf("%9") >= 0) {
					nameFormat = nameFormat.replace("%9", formatDateTime(parentLC.getEndDateTime(), timeFormat));
				}
			}
			catch (VistaDataException e) {
			}
		}
		
		return nameFormat;
	}
	
	/**
	 * Get a list of all members of this object.
	 * 
	 * @return A list of member objects.
	 */
	public List getMembers()
	{
		// Typed as List so the call picks the List overload. A bare null would match both the
		// String and List versions and not compile.
		List roles = null;
		return getMembers(roles, 0, 0);
	}
		
	/**
	 * Get a list of all members of this object with the supplied role
	 * set.
	 * 
	 * @param role	The role value of interest.
	 * @return A list of member objects.
	 */
	public List getMembers(String role)
	{
		return getMembers(role, 0, 0);
	}
	
	/**
	 * Get a list of all members of this object with the supplied role
	 * set.
	 * 
	 * @param role		The role value of interest.
	 * @param pageNum	Page number of a members detailed list of interest.
	 * @param pageSize	Number of items to retrieve per page.
	 * @return A list of member objects.
	 */
	public List getMembers(String role, int pageNum, int pageSize)
	{
		// A null role is added as is, giving a one-element list that holds null.
		List roles = new ArrayList();
		
		roles.add(role);
		return getMembers(roles, pageNum, pageSize);
	}

	/**
	 * Get a list of all members of this object with the supplied roles
	 * set.
	 * 
	 * @param roles	The role values of interest.
	 * @param pageNum	Page number of a members detailed list of interest.
	 * @param pageSize	Number of items to retrieve per page.
	 * @return A list of member objects.
	 */
	public List getMembers(List roles, int pageNum, int pageSize)
	{
		// Passes UserVO.SQL_WHERE_NONE with no field or value, so roles and paging are the only
		// criteria given here.
		return getMembersWhere(UserVO.SQL_WHERE_NONE, null, null, roles, pageNum, pageSize);
	}
	
	/**
	 * Get a list of the members that match the supplied criteria.
	 * <p>
	 * The target field supplied is the field to be matched; the value is
	 * the value to be matched.
	 * 
	 * @param targetType  The target type; e.g., last name
	 * @param targetField  The field to be matched.
	 * @param targetValue  The value to be matched.
	 * @param roles  Optional list of roles to filter members with.
	 * @param pageNum  The page number of members to return.
	 * @param pageSize  The number of members per page.
	 * @return The list of members.
	 */
	public List getMembersWhere(int targetType, String targetField, String targetValue,
	                            List roles, int pageNum, int pageSize)
	{
		// Results are scoped to this object through its lcId.
		return UserService.getInstance().getMembersWhere(targetType, targetField, targetValue,
		                                                 lcId, roles, pageNum, pageSize);
	}
	
	/**
	 * Get the IDs of the members that match the supplied criteria.
	 * <p>
	 * The target field supplied is the field to be matched; the value is
	 * the value to be matched.
	 * 
	 * @param targetType  The target type; e.g., last name
	 * @param targetField  The field to be matched.
	 * @param targetValue  The value to be matched.
	 * @param roles  Optional list of roles to filter members with.
	 * @return The list of member IDs.
	 */
	public List getMemberIDsWhere(int targetType, String targetField,
								  String targetValue, List roles)
	{
		return UserService.getInstance().getMemberIDsWhere(targetType, targetField,
														   targetValue, lcId, roles);
	}
	
	/**
	 * Get the settings of the members that match the supplied criteria
	 * as a map.
	 * <p>
	 * The target field supplied is the field to be matched; the value is
	 * the value to be matched.
	 * 
	 * @param targetType  The target type; e.g., last name
	 * @param targetField  The field to be matched.
	 * @param targetValue  The value to be matched.
	 * @param roles  Optional list of roles to filter members with.
	 * @return The map of member settings.
	 */
	public Map getMemberSettingsWhere(int targetType, String targetField,
								  String targetValue, List roles)
	{
		return UserService.getInstance().getMemberSettingsWhere(targetType, targetField,
														   targetValue, lcId, roles);
	}
	
	/**
	 * Get the total number of members in this object that match the supplied
	 * criteria.
	 * 
	 * @param targetType  The target type; e.g., last name
	 * @param targetField  The field to be matched.
	 * @param targetValue  The value to be matched.
	 * @param roles  Optional list of roles to filter members with.
	 * @return  The total number of members in the object that match the supplied
	 * <br />
	 * 			criteria.
	 */
	public Long getNumMembersWhere(int targetType, String targetField,
								   String targetValue, List roles)
	{
		return UserService.getInstance().getNumMembersWhere(targetType, targetField, targetValue, lcId, roles);
	}
	
	/**
	 * Get the direct children of this group object.
     *
	 * @return A map of the child members.
	 */
	public Map getChildMembers()
	{
		return UserService.getInstance().getChildMembers(lcId, null);
	}

	/**
	 * Get the direct children of this group object based on role.
     *
	 * @param role  The role value of interest.
	 * @return A map of the child members.
	 */
	public Map getChildMembers(String role)
	{
		return UserService.getInstance().getChildMembers(lcId, role);
	}

    /**
     * Get the cross listed children of this object.
     *
	 * @return A list of the children, or a null object
	 * <br />
	 * 		   if they could not be retrieved.
     * @throws VistaDataException
     */
    public List getCrossListedChildren()
    throws VistaDataException
    {
    	// Although the method is declared to throw VistaDataException, a failed lookup is caught
    	// here and reported as null. Callers must check for null instead of relying on the
    	// exception.
    	List children = null;
    	
    	try {
    		children = LearningContextService.getInstance().getCrossListedChildren(new Long(lcId));
    	}
    	catch (VistaDataException e) {
    		children = null;
    	}
    	return children;
    }

    /**
     * Get the ID of this object's cross listed parent object.
     *
     * @return  The parent's ID.
     * @throws VistaDataException
     */
    public Long getCrossListedParent()
    throws VistaDataException
    {
    	// Unlike getCrossListedChildren, a failure here reaches the caller as VistaDataException.
    	return LearningContextService.getInstance().getCrossListedParent(new Long(lcId));
    }
    
    /**
     * Get the info of this object's cross listed parent object.
     *
     * @return  A VO object for the parent.
	 * @throws VistaDataException
     */
    public LearningContextVO getCrossListedParentInfo()
    throws VistaDataException
    {
    	return LearningContextService.getInstance().getCrossListedParentInfo(new Long(lcId));
    }
	
	/**
	 * Returns whether the type of this object is SERVER.
	 * 
	 * @return <tt>true</tt> if the object is SERVER, <tt>false</tt> otherwise.
	 */
	public boolean isServer()
	{
		return typeLevel == TYPELEVEL_SERVER;
	}
	
	/**
	 * Returns whether the type of this object is domain.
	 * 
	 * @return <tt>true</tt> if the object is domain, <tt>false</tt> otherwise.
	 */
	public boolean isDomain()
	{
		return typeLevel == TYPELEVEL_DOMAIN;
	}
	
	/**
	 * Returns whether the type of this object is institution.
	 * 
	 * @return <tt>true</tt> if the object is an institution,
	 * 		   <tt>false</tt> otherwise.
	 */
	public boolean isInstitution()
	{
		return typeLevel == TYPELEVEL_INSTITUTION;
	}

	/**
	 * Returns whether the type of this object is division.
	 * 
	 * @return <tt>true</tt> if the object is a division,
	 * 		   <tt>false</tt> otherwise.
	 */
	public boolean isDivision()
	{
		return typeLevel == TYPELEVEL_DIVISION;
	}
	
	/**
	 * Returns whether the type of this object is group.
	 * 
	 * @return <tt>true</tt> if the object is a group, <tt>false</tt> otherwise.
	 */
	public boolean isGroup()
	{
		return typeLevel == TYPELEVEL_GROUP;
	}
	
	/**
	 * Returns whether the type of this object is course.
	 * 
	 * @return <tt>true</tt> if the object is a course, <tt>false</tt> otherwise.
	 */
	public boolean isCourse()
	{
		return typeLevel == TYPELEVEL_COURSE;
	}
	
	/**
	 * Returns whether the type of this object is section.
	 * 
	 * @return <tt>true</tt> if the object is a section, <tt>false</tt> otherwise.
	 */
	public boolean isSection()
	{
		return typeLevel == TYPELEVEL_SECTION;
	}
	
	/**
	 * Returns whether the start date of the object is restricted.
	 * 
	 * @return <tt>true</tt> if the start date is restricted, <tt>false</tt>
	 * 		   otherwise.
	 */
	public boolean isStartDateRestricted()
	{
		// Only the value 1 counts as restricted; any other value reads as false.
		return startDateRestricted == 1;
	}
	
	/**
	 * Returns whether the end date of the object is restricted.
	 * 
	 * @return <tt>true</tt> if the end date is restricted, <tt>false</tt>
	 * 		   otherwise.
	 */
	public boolean isEndDateRestricted()
	{
		// Same rule as the start date: only 1 means restricted.
		return endDateRestricted == 1;
	}
	
	/**
	 * Determine whether this section is a cross listed parent object or
	 * not.
	 * 
	 * @return  <tt>true</tt> if the object is a parent object.
	 */
	public boolean isCrossListedParent()
	{
		boolean isParent = false;
		
		try {
    		// The map is read as child ID to parent ID, so this object is a parent if its ID
    		// appears among the values. The whole map is fetched on each call, and any lookup
    		// failure reads as not a parent.
    		Map crosslisted = LearningContextService.getInstance().getCrossListedSections();
    		isParent = crosslisted.containsValue(new Long(lcId));
    	}
    	catch (VistaDataException e) {
    		isParent = false;
    	}
    	return isParent;	
	}
	
	/**
	 * Determine whether this section is a cross listed child object or
	 * not.
	 * 
	 * @return  <tt>true</tt> if the object is a child object.
	 */
	public boolean isCrossListedChild()
	{
		boolean isChild = false;
		
		try {
    		Map crosslisted = LearningContextService.getInstance().getCrossListedSections();
    		// The child test checks the keys of the same map, and a failure reads as not a child.
    		isChild = crosslisted.containsKey(new Long(lcId));
    	}
    	catch (VistaDataException e) {
    		isChild = false;
    	}
    	return isChild;	
	}
		
	/**
	 * Convert the object to a string representation.
	 * @return The string representation of the object.
	 */
	public String toString()
	{
		// Lists the main fields only. Dates show as raw millisecond values, or "null" when
		// missing. The institution ID, data source, email, web link, archive date and term are
		// left out.
		String lcString = "Learning context:\n";
		
		lcString += " - LC ID: " + String.valueOf(lcId) + "\n";
		lcString += " - Parent LC ID: " + String.valueOf(parentLcId) + "\n";
		lcString += " - GLC ID: " + glcId + "\n";
		lcString += " - Name: " + name + "\n";
		lcString += " - Title: " + title + "\n";
		lcString += " - Long Description: " + longDescription + "\n";
		lcString += " - Full Description: " + fullDescription + "\n";
		lcString += " - Organization Name: " + organizationName + "\n";
		lcString += " - Organization Type: " + organizationType + "\n";
		lcString += " - Organization Unit: " + organizationUnit + "\n";
		lcString += " - Administrative Period: " + administrativePeriod + "\n";
		lcString += " - Start Date: " + String.valueOf(startDateTime) + "\n";
		lcString += " - Start Date Restricted: " + String.valueOf(startDateRestricted)+ "\n";
		lcString += " - End Date: " + String.valueOf(endDateTime)+ "\n";
		lcString += " - End Date Restricted: " + String.valueOf(endDateRestricted) + "\n";
		lcString += " - IMS Source: " + imsSource + "\n";
		lcString += " - IMS Id: " + imsId + "\n";
		lcString += " - TypeLevel: " + String.valueOf(typeLevel) + "\n";
		lcString += " - TypeLabel: " + getTypeLabel() + "\n";
		lcString += " - Path: " + path + "\n";
		lcString += " - Template Id: " + templateId + "\n";
		lcString += " - Is section: " + String.valueOf(isSection());
		
		return lcString;
	}
		
	/**
	 * Format the date for the learning context according to the supplied
	 * date format.
	 * 
	 * @param date		Date to format.
	 * @param format	Format to apply.
	 * @return	The string with the formatted value, or an empty string
	 * 			if null is passed in as the date.
	 */
	private String formatDateTime(Long date, String format)
	{
		String dateString = "";
		
		// A null date, such as a missing start or end date, gives an empty string without touching
		// the pattern.
		if (date != null) {
			// A new formatter is built on every call, and an invalid pattern throws
			// IllegalArgumentException. The value is read as milliseconds since the epoch and
			// shown in the default time zone.
			SimpleDateFormat formatter = new SimpleDateFormat(format);
			dateString = formatter.format(new Date(date.longValue()));
		}
		
		return dateString;
	}
}
