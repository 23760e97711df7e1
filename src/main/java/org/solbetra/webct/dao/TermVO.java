package org.solbetra.webct.dao;

/**
 * Stores details on a term object.
 */
public class TermVO
{
	/**
	 * Constant indicating that the section is made available.
	 */
	public static final int SECTION_AVAILABLE = 0;

	/**
	 * Constant indicating that the section is not made available.
	 */
	public static final int SECTION_NOT_AVAILABLE = 1;

	/**
	 * Constant indicating that the section is made available on or
	 * after the start date of the term.
	 */
	public static final int SECTION_AVAILABLE_AFTER_TERM_STARTS = 2;

	/**
	 * Constant indicating that the section is made available on or
	 * before the end date of the term.
	 */
	public static final int SECTION_AVAILABLE_BEFORE_TERM_ENDS = 3;
	
	/**
	 * Constant indicating that the section is made available within the
	 * dates of the associated term.
	 */
	public static final int SECTION_AVAILABLE_BETWEEN_TERM_DATES = 4;
	

	// members
	private long termId;
	private String name;
	private String glcId;
	private String imsId;
	private String imsSource;
	/**
	 * A primitive, so getInstitutionLCId here always returns a non-null Long. In LearningContextVO
	 * the same getter may return null.
	 */
	private long instLCId;
	private String dataSource;
	private String longDescription;
	private String fullDescription;
	/**
	 * Null when the constructor received zero for the date.
	 */
	private Long startDateTime = null;
	private Long endDateTime = null;
	/**
	 * These four hold availability codes. The SECTION_ constants cover 0 to 4, but the constructor
	 * stores any int as passed.
	 */
	private int availLearners;
	private int availDesigners;
	private int availInstructors;
	private int availTAs;

/**
 * Create a new term object.
 * 
 * @param termId			ID of the term.
 * @param name				Name of the term.
 * @param imsId				IMS ID.
 * @param imsSource			IMS Source.
 * @param ds				Data source.
 * @param instLCId			Learning context ID of the institution.
 * @param startDateTime		Start date and time.
 * @param endDateTime		End date and time.
 * @param longDescription	Long description.
 * @param fullDescription	Full description.
 * @param availLearners		Availability to learners.
 * @param availDesigners	Availability to designers.
 * @param availInstructors	Availability to instructors.
 * @param availTAs			Availability to teaching assistants.
 */
	TermVO(long termId, String name, String imsId, String imsSource,
						String ds, long instLCId, long startDateTime,
						long endDateTime, String longDescription,
						String fullDescription, int availLearners,
						int availDesigners, int availInstructors, 
						int availTAs)
	{
		this.termId = termId;
		this.name = name;
		this.imsId = imsId;
		this.imsSource = imsSource;
		this.dataSource = ds;
		this.instLCId = instLCId;
		// Zero means no date and leaves the field null, so getStartDateTime and getEndDateTime
		// return null instead of 0.
		if (startDateTime != 0) {
			this.startDateTime = new Long(startDateTime);
		}
		if (endDateTime != 0) {
			this.endDateTime = new Long(endDateTime);
		}
		this.longDescription = longDescription;
		this.fullDescription = fullDescription;
		this.availLearners = availLearners;
		this.availDesigners = availDesigners;
		this.availInstructors = availInstructors;
		this.availTAs = availTAs;
	}
	
	/**
	 * Get the ID of the object.
	 * 
	 * @return The object's ID value.
	 */
	public Long getTermId()
	{
		// Returns a new Long on each call, so compare results with equals, not ==.
		return new Long(termId);
	}
	
	/** 
	 * Get the object's name.
	 * 
	 * @return  The object's name.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Get the object's IMS ID.
	 * 
	 * @return The object's IMS ID.
	 */
	public String getImsId()
	{
		return imsId;
	}
	
	/**
	 * Get the object's IMS source.
	 * 
	 * @return The object's IMS source.
	 */
	public String getImsSource()
	{
		return imsSource;
	}
	
	/**
	 * Get the object's data source.
	 * 
	 * @return The object's data source.
	 */
	public String getDataSource()
	{
		return dataSource;
	}
	
	/**
	 * Get the learning context ID of the institution with which the term
	 * object is associated.
	 * 
	 * @return  The associated institution's learning context ID.
	 */
	public Long getInstitutionLCId()
	{
		// Returns the stored value as passed to the constructor, including zero. No lookup is
		// made.
		return new Long(instLCId);
	}
	
	/**
	 * Get the start date and time.
	 * 
	 * @return  The start date and time as a long, or null.
	 */
	public Long getStartDateTime()
	{
		return startDateTime;
	}
	
	/**
	 * Get the end date and time.
	 * 
	 * @return  The end date and time as a long, or null.
	 */
	public Long getEndDateTime()
	{
		return endDateTime;
	}
		
	/**
	 * Get the long description.
	 * 
	 * @return  The long description.
	 */
	public String getLongDescription()
	{
		return longDescription;
	}
	
	/**
	 * Get the full description.
	 * 
	 * @return  The full description.
	 */
	public String getFullDescription()
	{
		return fullDescription;
	}
	
	/**
	 * Get the value of availability to learners.
	 * 
	 * @return  Integer representation of availability to learners.  See the
	 * <br />
	 * 			constants for details.
	 */
	public int getAvailabilityToLearners()
	{
		return availLearners;
	}
	
	/**
	 * Get the value of availability to section designers.
	 * 
	 * @return  Integer representation of availability to section designers.
	 * <br />
	 * 			See the constants for details.
	 */
	public int getAvailabilityToSectionDesigners()
	{
		return availDesigners;
	}
	
	/**
	 * Get the value of availability to section instructors.
	 * 
	 * @return  Integer representation of availability to section instructors.
	 * <br />
	 * 			See the constants for details.
	 */
	public int getAvailabilityToSectionInstructors()
	{
		return availInstructors;
	}
	
	/**
	 * Get the value of availability to teaching assistants.
	 * 
	 * @return  Integer representation of availability to teaching assistants.
	 * <br />
	 * 			See the constants for details.
	 */
	public int getAvailabilityToTeachingAssistants()
	{
		return availTAs;
	}

	/**
	 * Convert this object's contents to a string.
	 * 
	 * @return  Object contents as a string.
	 */
	public String toString()
	{
		String termString = "Term:\n";
		
		termString += " - Term Id: " + String.valueOf(termId) + "\n";
		termString += " - Name: " + name + "\n";
		termString += " - Long Description: " + longDescription + "\n";
		termString += " - Full Description: " + fullDescription + "\n";
		// A missing date prints as "null"; a set date prints as the stored long value.
		termString += " - Start Date: " + String.valueOf(startDateTime) + "\n";
		termString += " - End Date: " + String.valueOf(endDateTime) + "\n";
		termString += " - IMS Source: " + imsSource + "\n";
		termString += " - IMS Id: " + imsId + "\n";
		termString += " - Data Source: " + dataSource + "\n";
		termString += " - Institution Id: " + String.valueOf(instLCId) + "\n";
		termString += " - Availability to learners: " + String.valueOf(availLearners) + "\n";
		termString += " - Availability to designers: " + String.valueOf(availDesigners) + "\n";
		termString += " - Availability to instructors: " + String.valueOf(availInstructors) + "\n";
		termString += " - Availability to TAs: " + String.valueOf(availTAs);
		
		return termString;
	}
}
