/*
 * Maps update type codes 100 to 106 and update result codes 200 to 202 to named values.
 */
package shell.support;

public enum UpdateRelatedEnum
{
	UPDATE_NONE(100),
	UPDATE_PACKAGE(101),
	UPDATE_RESOURCE(102),
	UPDATE_CROSS_RES(103),
	UPDATE_CROSS_AND_NOMAL_RES(104),
	UPDATE_CODE(105),
	UPDATE_PACKAGE_GOTOURL(106),
	RESULT_SUCCESS(200),
	RESULT_FAILURE(201),
	RESULT_DOWNLOAD_FILE_FAILURE(202);
	public int typeCode;
	UpdateRelatedEnum(int value)
	{
		this.typeCode = value;
	}
	
	/**
	 * Searches all values in turn. An unknown code such as 999 returns null, while 202 returns
	 * RESULT_DOWNLOAD_FILE_FAILURE.
	 */
	public static UpdateRelatedEnum getType(int updateType)
	{
		for(UpdateRelatedEnum type : UpdateRelatedEnum.values())
		{
			if( type.typeCode == updateType )
			{
				return type;
			}
		}
		return null;
	}
	
	public static boolean success( int resultCode )
	{
		return resultCode == RESULT_SUCCESS.typeCode;
	}
}
