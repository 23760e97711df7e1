/*
 * Holds one user's identity fields as plain values and loads the rest on demand from the
 * UserService singleton. Roles, addresses, phones, custom columns and the primary section
 * instructor flag each start unset, are fetched on first use and are then cached in this object.
 * Roles are keyed by userId and lcId, addresses and phones by personId, and custom columns by
 * personId and institutionId. Role checks turn the loaded UserRole objects into code names and
 * compare them with the string constants below. getFormattedName fills a name template from the
 * plain fields first and then from the three on-demand maps.
 */
package org.solbetra.webct.dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents a user, with its roles, addresses, phones and custom columns.
 */
public class UserVO {
	/**
	 * These are compared as exact, case-sensitive strings with the names UserRole.toString gives,
	 * so each must equal a loaded role's code to be found.
	 */
	public static final String SERVER_ADMIN_ROLE = "VADM";
	public static final String DOMAIN_ADMIN_ROLE = "DADM";
	public static final String DOMAIN_DESIGNER_ROLE = "DDES";
	public static final String INSTITUTION_ADMIN_ROLE = "IADM";
	public static final String INSTITUTION_DESIGNER_ROLE = "IDES";
	public static final String INSTITUTION_LEARNING_CONTEXT_MANAGER_ROLE = "IHCM";
	public static final String INSTITUTION_ENROLMENT_MANAGER_ROLE = "IHEM";
	public static final String INSTITUTION_REPOSITORY_MANAGER_ROLE = "IHFM";
	public static final String INSTITUTION_TEMPLATE_MANAGER_ROLE = "IHTM";
	public static final String INSTITUTION_USER_MANAGER_ROLE = "IHUM";
	public static final String INSTITUTION_MEMBER_ROLE = "IMEM";
	public static final String DIVISION_ADMIN_ROLE = "NADM";
	public static final String DIVISION_DESIGNER_ROLE = "NDES";
	public static final String DIVISION_LEARNING_CONTEXT_MANAGER_ROLE = "NHCM";
	public static final String DIVISION_ENROLMENT_MANAGER_ROLE = "NHEM";
	public static final String DIVISION_REPOSITORY_MANAGER_ROLE = "NHFM";
	public static final String DIVISION_TEMPLATE_MANAGER_ROLE = "NHTM";
	public static final String GROUP_ADMIN_ROLE = "KADM";
	public static final String GROUP_DESIGNER_ROLE = "KDES";
	public static final String GROUP_LEARNING_CONTEXT_MANAGER_ROLE = "KHCM";
	public static final String GROUP_ENROLMENT_MANAGER_ROLE = "KHEM";
	public static final String GROUP_REPOSITORY_MANAGER_ROLE = "KHFM";
	public static final String GROUP_TEMPLATE_MANAGER_ROLE = "KHTM";
	public static final String COURSE_INSTRUCTOR_ROLE = "CINS";
	public static final String COURSE_DESIGNER_ROLE = "CDES";
	public static final String SECTION_INSTRUCTOR_ROLE = "SINS";
	public static final String SECTION_DESIGNER_ROLE = "SDES";
	public static final String SECTION_TEACHING_ASSISTANT_ROLE = "STEA";
	public static final String SECTION_STUDENT_ROLE = "SSTU";
	public static final String SECTION_AUDITOR_ROLE = "SAUD";
	public static final String ADDRESS_POBOX = "POBox";
	public static final String ADDRESS_STREET = "Street";
	public static final String ADDRESS_EXTADD = "ExtAdd";
	public static final String ADDRESS_LOCALITY = "Locality";
	public static final String ADDRESS_REGION = "Region";
	public static final String ADDRESS_PCODE = "PCode";
	public static final String ADDRESS_COUNTRY = "Country";
	public static final String PHONE_VOICE1 = "Voice 1";
	public static final String PHONE_VOICE2 = "Voice 2";
	public static final String PHONE_FAX = "Fax";
	public static final String PHONE_MOBILE = "Mobile";
	public static final String PHONE_PAGER = "Pager";
	public static final int SQL_WHERE_NONE = 0;
	public static final int SQL_WHERE_USER = 1;
	public static final int SQL_WHERE_ADDRESS = 2;
	public static final int SQL_WHERE_PHONE = 3;
	public static final int SQL_WHERE_CUSTOM = 4;
	/**
	 * Learning context id; paired with userId for the role lookup and with personId for the
	 * primary-instructor lookup. The public constructor leaves it 0.
	 */
	private long lcId;
	private int demoUser;
	private String firstName;
	private long institutionId;
	private long personId;
	private String lastName;
	private String namePrefix;
	private String nameSuffix;
	private String otherName;
	private String sourceId;
	private String sourceName;
	private int status;
	private String userId;
	private String email;
	/**
	 * Loaded UserRole objects; null means not yet loaded or the last load failed, and in either
	 * case the next call tries again.
	 */
	private List userRoles = null;
	/**
	 * Role code names built from userRoles; stays null while userRoles is null.
	 */
	private List roles = null;
	private String dataSource;
	private String fullname;
	private String nickname;
	private String sortname;
	/**
	 * Null when the constructor was given 0.
	 */
	private Long birthday;
	/**
	 * Three-state gender: null for unknown, TRUE for male, FALSE for female.
	 */
	private Boolean male;
	/**
	 * Cached answer of isPrimarySectionInstructor; null until first asked.
	 */
	private Boolean primarySINS = null;
	/**
	 * Each of these maps stays null until its getter first runs, and after that it is never
	 * reloaded.
	 */
	private Map addresses = null;
	private Map phones = null;
	private Map customColumns = null;
	
	public UserVO() {
	}

	/**
	 * Passes no data source, learning context 0, no extra names, birthday 0 and no gender, so
	 * birthday and gender read as unknown.
	 */
	public UserVO(int demoUser, String firstName, long institutionId, long personId,
		String lastName, String namePrefix, String nameSuffix, String otherName,
		String sourceId, String sourceName, int status, String userId, String passwordHash,
		String email, String userPrimaryKey, List userRoles) {
		this(demoUser, firstName, institutionId, personId,
			lastName, namePrefix, nameSuffix, otherName,
			sourceId, sourceName, status, userId,
			email, null, 0, null, null, null, 0, null);
	}

	UserVO(int demoUser, String firstName, long institutionId, long personId,
		String lastName, String namePrefix, String nameSuffix, String otherName,
		String sourceId, String sourceName, int status, String userId,
		String email, String dataSource, long lcId, String fullname, String nickname,
		String sortname, long birthday, String gender) {
		this.lcId = lcId;
		this.demoUser = demoUser;
		this.firstName = firstName;
		this.institutionId = institutionId;
		this.personId = personId;
		this.lastName = lastName;
		this.namePrefix = namePrefix;
		this.nameSuffix = nameSuffix;
		this.otherName = otherName;
		this.sourceId = sourceId;
		this.sourceName = sourceName;
		this.status = status;
		this.userId = userId;
		this.email = email;
		this.dataSource = dataSource;
		this.fullname = fullname;
		this.nickname = nickname;
		this.sortname = sortname;
		// Zero means no birthday, so getBirthday returns null rather than 0.
		if (birthday == 0) {
			this.birthday = null;
		} else {
			this.birthday = new Long(birthday);
		}
		if (gender == null) {
			male = null;
		} else {
			// Gender is parsed as an integer: "2" makes male TRUE, "0" or a non-number leaves it
			// unknown, and any other integer such as "1" makes it FALSE.
			try {
				int intGender = Integer.parseInt(gender);
				male = (intGender == 0) ? null : new Boolean(intGender == 2);
			} catch (NumberFormatException e) {
				male = null;
			}
		}
	}

	public String getDataSource() {return dataSource;}

	public int getDemoUser() {return demoUser;}

	public String getFirstname() {return firstName;}

	public long getInstitutionLCId() {return institutionId;}

	public long getPersonId() {return personId;}

	public String getLastname() {return lastName;}

	public String getNamePrefix() {return namePrefix;}

	public String getNameSuffix() {return nameSuffix;}

	public String getOtherName() {return otherName;}

	public String getsourceId() {return sourceId;}

	public String getSourceId() {return sourceId;}

	public String getsourceName() {return sourceName;}

	public String getSourceName() {return sourceName;}

	public int getStatus() {return status;}

	public String getUserId() {return userId;}

	public String getPasswordHash() {return null;}

	public String getEmail() {return email;}

	public String getFullname() {return fullname;}

	public String getNickname() {return nickname;}

	public String getSortName() {return sortname;}

	public Long getBirthday() {return birthday;}
	
	public String getUserPrimaryKey() {return sourceId;}
	
	/**
	 * Returns the trimmed template with its placeholders filled; format must not be null. %a to %l
	 * stand for first name, last name, other name, prefix, suffix, full name, nickname, email,
	 * sort name, source name, source id and user id, and each is replaced literally at every
	 * occurrence. For example "%b, %a" gives the last name, a comma and the first name, while %m
	 * or an unmatched %{...} stays as written.
	 */
	public String getFormattedName(String format) {
		String nameFormat = format.trim();
		if (nameFormat.matches(".*%[a-l].*")) {
			if (nameFormat.indexOf("%a") >= 0) nameFormat = nameFormat.replace("%a", WebCTApplication.nullToEmpty(firstName));
			if (nameFormat.indexOf("%b") >= 0) nameFormat = nameFormat.replace("%b", WebCTApplication.nullToEmpty(lastName));
			if (nameFormat.indexOf("%c") >= 0) nameFormat = nameFormat.replace("%c", WebCTApplication.nullToEmpty(otherName));
			if (nameFormat.indexOf("%d") >= 0) nameFormat = nameFormat.replace("%d", WebCTApplication.nullToEmpty(namePrefix));
			if (nameFormat.indexOf("%e") >= 0) nameFormat = nameFormat.replace("%e", WebCTApplication.nullToEmpty(nameSuffix));
			if (nameFormat.indexOf("%f") >= 0) nameFormat = nameFormat.replace("%f", WebCTApplication.nullToEmpty(fullname));
			if (nameFormat.indexOf("%g") >= 0) nameFormat = nameFormat.replace("%g", WebCTApplication.nullToEmpty(nickname));
			if (nameFormat.indexOf("%h") >= 0) nameFormat = nameFormat.replace("%h", WebCTApplication.nullToEmpty(email));
			if (nameFormat.indexOf("%i") >= 0) nameFormat = nameFormat.replace("%i", WebCTApplication.nullToEmpty(sortname));
			if (nameFormat.indexOf("%j") >= 0) nameFormat = nameFormat.replace("%j", WebCTApplication.nullToEmpty(sourceName));
			if (nameFormat.indexOf("%k") >= 0) nameFormat = nameFormat.replace("%k", WebCTApplication.nullToEmpty(sourceId));
			if (nameFormat.indexOf("%l") >= 0) nameFormat = nameFormat.replace("%l", WebCTApplication.nullToEmpty(userId));
		}
		// Braced placeholders are tried against addresses, then phones, then custom columns. Each
		// stage checks again for a remaining %{...}, so a later map is loaded only while one is
		// still unresolved. Where two maps share a key, the earlier map wins.
		if (nameFormat.matches(".*%\\{[^{}]+\\}.*")) {
			getAddresses();
			if (addresses != null) {
				Iterator types = addresses.keySet().iterator();
				while (types.hasNext()) {
					String type = (String)types.next();
					// Keys match case-insensitively, so %{street} is filled from a key Street.
					// Pattern.quote keeps regex characters in the key literal, and
					// Matcher.quoteReplacement keeps $ and backslash in the value literal. The
					// cheaper indexOf test skips the regex when the key is absent.
					if (nameFormat.toLowerCase().indexOf("%{" + type.toLowerCase() + "}") >= 0) nameFormat = nameFormat.replaceAll("(?i)%\\{" + Pattern.quote(type) + "\\}", Matcher.quoteReplacement(WebCTApplication.nullToEmpty((String)addresses.get(type))));
				}
			}
		}
		if (nameFormat.matches(".*%\\{[^{}]+\\}.*")) {
			getPhones();
			if (phones != null) {
				Iterator types = phones.keySet().iterator();
				while (types.hasNext()) {
					String type = (String)types.next();
					if (nameFormat.toLowerCase().indexOf("%{" + type.toLowerCase() + "}") >= 0) nameFormat = nameFormat.replaceAll("(?i)%\\{" + Pattern.quote(type) + "\\}", Matcher.quoteReplacement(WebCTApplication.nullToEmpty((String)phones.get(type))));
				}
			}
		}
		if (nameFormat.matches(".*%\\{[^{}]+\\}.*")) {
			getCustomColumns();
			if (customColumns != null) {
				Iterator types = customColumns.keySet().iterator();
				while (types.hasNext()) {
					String type = (String)types.next();
					if (nameFormat.toLowerCase().indexOf("%{" + type.toLowerCase() + "}") >= 0) nameFormat = nameFormat.replaceAll("(?i)%\\{" + Pattern.quote(type) + "\\}", Matcher.quoteReplacement(WebCTApplication.nullToEmpty((String)customColumns.get(type))));
				}
			}
		}
		return nameFormat;
	}
	
	/**
	 * Not cached: each call asks the service again.
	 */
	public List getLearningContexts(int typeLevel) {
		return UserService.getInstance().getLearningContexts(personId, typeLevel);
	}
	
	/**
	 * Copies the service list into a fresh list and caches it. The returned list is that cached
	 * field, so changes made by a caller persist. On VistaDataException the cache is reset to null
	 * and null is returned, and the next call retries.
	 */
	public List getUserRoles() {
		if (userRoles == null) {
			userRoles = new ArrayList();
			try {
				List rolesList = UserService.getInstance().getUserRoles(userId, new Long(lcId));
				if (rolesList != null) userRoles.addAll(rolesList);
			} catch (VistaDataException e) {
				userRoles = null;
			}
		}
		return userRoles;
	}
	
	/**
	 * Builds the code-name list once from getUserRoles; every element must be a UserRole or the
	 * cast throws. Returns null while roles cannot be loaded.
	 */
	public List getRoles() {
		if ((roles == null) && (getUserRoles() != null)) {
			roles = new ArrayList();
			List rolesList = getUserRoles();
			for (Iterator iter = rolesList.iterator(); iter.hasNext(); ) {
				UserRole role = (UserRole)iter.next();
				roles.add(role.toString());
			}
		}
		return roles;		
	}
	
	/**
	 * A null result from the service is cached as an empty map, so no later call reloads it; the
	 * same holds for phones and custom columns.
	 */
	public Map getAddresses() {
		if (addresses == null) {
			addresses = new HashMap();
			Map addressList = UserService.getInstance().getUserAddresses(personId);
			if (addressList != null) addresses.putAll(addressList);
		}
		return addresses;
	}

	public Map getPhones() {
		if (phones == null) {
			phones = new HashMap();
			Map phoneList = UserService.getInstance().getUserPhones(personId);
			if (phoneList != null) phones.putAll(phoneList);
		}
		return phones;
	}
	
	public Map getCustomColumns() {
		if (customColumns == null) {
			customColumns = new HashMap();
			// Custom columns depend on the institution as well as the person.
			Map customColumnsList = UserService.getInstance().getUserCustomColumns(personId, institutionId);
			if (customColumnsList != null) customColumns.putAll(customColumnsList);
		}
		return customColumns;
	}
	
	/**
	 * A failed role load reads as false rather than an error, and every such call tries the load
	 * again. Matching is exact, so "sins" never matches.
	 */
	public boolean isUserInRole(String roleName) {
		if (roles == null) getRoles();
		if (roles == null) {
			return false;
		} else {
			return roles.contains(roleName);
		}
	}
	
	/**
	 * Matches by code name only; the role's value plays no part.
	 */
	public boolean isUserInRole(UserRole role) {
		return isUserInRole(role.toString());
	}
	
	public boolean isServerAdmin() {return isUserInRole(SERVER_ADMIN_ROLE);}
	public boolean isDivisionAdmin() {return isUserInRole(DIVISION_ADMIN_ROLE);}
	public boolean isDivisionDesigner() {return isUserInRole(DIVISION_DESIGNER_ROLE);}
	public boolean isInstitutionalAdmin() {return isUserInRole(INSTITUTION_ADMIN_ROLE);}
	public boolean isInstitutionalDesigner() {return isUserInRole(INSTITUTION_DESIGNER_ROLE);}
	public boolean isDomainAdmin() {return isUserInRole(DOMAIN_ADMIN_ROLE);}
	public boolean isDomainDesigner() {return isUserInRole(DOMAIN_DESIGNER_ROLE);}
	public boolean isGroupAdmin() {return isUserInRole(GROUP_ADMIN_ROLE);}
	public boolean isGroupDesigner() {return isUserInRole(GROUP_DESIGNER_ROLE);}
	public boolean isCourseDesigner() {return isUserInRole(COURSE_DESIGNER_ROLE);}
	public boolean isCourseInstructor() {return isUserInRole(COURSE_INSTRUCTOR_ROLE);}
	public boolean isSectionDesigner() {return isUserInRole(SECTION_DESIGNER_ROLE);}
	public boolean isSectionInstructor() {
		return isUserInRole(SECTION_INSTRUCTOR_ROLE);
	}
	/**
	 * Asks the service only when the user holds the section instructor role. The answer is cached
	 * either way, so later calls make no lookup; a failed role load therefore also caches FALSE.
	 */
	public boolean isPrimarySectionInstructor() {
		if (primarySINS == null) {
			if (!isUserInRole(SECTION_INSTRUCTOR_ROLE)) {
				primarySINS = Boolean.FALSE;
			} else {
				primarySINS = new Boolean(UserService.getInstance().getPrimaryStatus(personId, lcId));
			}
		}
		return primarySINS;
	}
	public boolean isTA() {return isUserInRole(SECTION_TEACHING_ASSISTANT_ROLE);}
	public boolean isStudent() {return isUserInRole(SECTION_STUDENT_ROLE);}
	public boolean isAuditor() {return isUserInRole(SECTION_AUDITOR_ROLE);}
	public boolean isDesignerInstructor() {return false;}
	public boolean isMentor() {return false;}
	/**
	 * Only demoUser 1 counts; 0, 2 or any other value gives false.
	 */
	public boolean isDemoUser() {return (demoUser == 1);}
	/**
	 * With unknown gender, isMale and isFemale both return false, and hasGender tells that case
	 * apart.
	 */
	public boolean isMale() {return ((male != null) && male.booleanValue());}
	public boolean isFemale() {return ((male != null) && !male.booleanValue());}
	public boolean hasGender() {return (male != null);}

	/**
	 * Calls getRoles, so printing may trigger a service lookup; when roles cannot be loaded, the
	 * Roles line shows null.
	 */
	public String toString() {
		String userString = "User:\n";
		userString += " - User Id: " + userId + "\n";
		userString += " - Person Id: " + String.valueOf(personId) + "\n";
		userString += " - First Name: " + firstName + "\n";
		userString += " - Last Name: " + lastName + "\n";
		userString += " - Other Name: " + otherName + "\n";
		userString += " - Name Prefix: " + namePrefix + "\n";
		userString += " - Name Suffix: " + nameSuffix + "\n";
		userString += " - Login Institution Id: " + String.valueOf(institutionId) + "\n";
		userString += " - Status: " + String.valueOf(status) + "\n";
		userString += " - Source Name: " + sourceName + "\n";
		userString += " - Source Id: " + sourceId + "\n";
		userString += " - Email Address: " + email + "\n";
		userString += " - Demo User: " + String.valueOf(isDemoUser()) + "\n";
		userString += " - Roles: " + String.valueOf(getRoles());
		return userString;
	}
}
