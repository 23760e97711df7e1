/*
 * Defines a fixed set of role constants, each pairing a short code name with an integer value, and
 * maps a code name back to its shared constant. Equality, hashing and toString all use the name
 * alone. A role built with the constructor therefore equals the matching constant whatever its
 * value, and toString returns the same name that forName accepts.
 */
package org.solbetra.webct.dao;

/**
 * Represents the roles a user can have.  Note, that a user can have more than one role.
 */
public class UserRole {
	/**
	 * Only five constants carry 0, 1 or 2 (SINS, STEA, SSTU, SAUD, SIND); the other eleven carry
	 * -1, so getValue cannot tell those eleven apart.
	 */
	public static final UserRole SERVER_ADMIN_ROLE = new UserRole("VADM", -1);
	public static final UserRole DOMAIN_ADMIN_ROLE = new UserRole("DADM", -1);
	public static final UserRole DOMAIN_DESIGNER_ROLE = new UserRole("DDES", -1);
	public static final UserRole INSTITUTIONAL_ADMIN_ROLE = new UserRole("IADM", -1);
	public static final UserRole INSTITUTIONAL_DESIGNER_ROLE = new UserRole("IDES", -1);
	public static final UserRole GROUP_ADMIN_ROLE = new UserRole("KADM", -1);
	public static final UserRole GROUP_DESIGNER_ROLE = new UserRole("KDES", -1);
	public static final UserRole COURSE_DESIGNER_ROLE = new UserRole("CDES", -1);
	public static final UserRole COURSE_INSTRUCTOR_ROLE = new UserRole("CINS", -1);
	public static final UserRole SECTION_DESIGNER_ROLE = new UserRole("SDES", -1);
	public static final UserRole SECTION_INSTRUCTOR_ROLE = new UserRole("SINS", 1);
	public static final UserRole TA_ROLE = new UserRole("STEA", 2);
	public static final UserRole STUDENT_ROLE = new UserRole("SSTU", 0);
	public static final UserRole AUDITOR_ROLE = new UserRole("SAUD", 0);
	public static final UserRole DESIGNER_INSTRUCTOR_ROLE = new UserRole("SIND", 1);
	public static final UserRole MENTOR_ROLE = new UserRole("SMEN", -1);
	/**
	 * Code name such as SINS; the only field that equality, hashing and toString look at.
	 */
	private String name;
	private int value;  // e.g. 0 = student, 1 = instructor, 2 = TA
	
	public UserRole(String name, int value) {
		this.name = name;
		this.value = value;
	}
	
  /**
   * Walks the constants in declaration order and returns the first whose name equals the argument
   * exactly, so SINS yields SECTION_INSTRUCTOR_ROLE, while sins or any unlisted code yields null.
   * A null argument throws NullPointerException because equals is called on it.
   */
  public static UserRole forName(String  name) {
    UserRole  userRole = null;
    if (name.equals(SERVER_ADMIN_ROLE.name)) {
      userRole = SERVER_ADMIN_ROLE;
    } else if (name.equals(DOMAIN_ADMIN_ROLE.name)) {
      userRole = DOMAIN_ADMIN_ROLE;
    } else if (name.equals(DOMAIN_DESIGNER_ROLE.name)) {
      userRole = DOMAIN_DESIGNER_ROLE;
    } else if (name.equals(INSTITUTIONAL_ADMIN_ROLE.name)) {
      userRole = INSTITUTIONAL_ADMIN_ROLE;
    } else if (name.equals(INSTITUTIONAL_DESIGNER_ROLE.name)) {
      userRole = INSTITUTIONAL_DESIGNER_ROLE;
    } else if (name.equals(GROUP_ADMIN_ROLE.name)) {
      userRole = GROUP_ADMIN_ROLE;
    } else if (name.equals(GROUP_DESIGNER_ROLE.name)) {
      userRole = GROUP_DESIGNER_ROLE;
    } else if (name.equals(COURSE_DESIGNER_ROLE.name)) {
      userRole = COURSE_DESIGNER_ROLE;
    } else if (name.equals(COURSE_INSTRUCTOR_ROLE.name)) {
      userRole = COURSE_INSTRUCTOR_ROLE;
    } else if (name.equals(SECTION_DESIGNER_ROLE.name)) {
      userRole = SECTION_DESIGNER_ROLE;
    } else if (name.equals(SECTION_INSTRUCTOR_ROLE.name)) {
      userRole = SECTION_INSTRUCTOR_ROLE;
    } else if (name.equals(TA_ROLE.name)) {
      userRole = TA_ROLE;
    } else if (name.equals(STUDENT_ROLE.name)) {
      userRole = STUDENT_ROLE;
    } else if (name.equals(AUDITOR_ROLE.name)) {
      userRole = AUDITOR_ROLE;
    } else if (name.equals(DESIGNER_INSTRUCTOR_ROLE.name)) {
      userRole = DESIGNER_INSTRUCTOR_ROLE;
    } else if (name.equals(MENTOR_ROLE.name)) {
      userRole = MENTOR_ROLE;
    }
    return userRole;
  }
  
	/**
	 * Roles with matching names are equal even if their values differ; a null or non-UserRole
	 * argument gives false.
	 */
	public boolean equals(Object obj) {
		boolean isEqual = false;
		if (obj instanceof UserRole) {
			isEqual = ((UserRole)obj).name.equals(name);
		}
		return isEqual;
	}
	
	public int hashCode() {return name.hashCode();}
	
	public int getValue() {return value;}
	
  /**
   * Returns the bare code name; UserVO relies on this when it turns loaded roles into strings and
   * when it checks a UserRole by name.
   */
  public String toString() {return name;}

}
