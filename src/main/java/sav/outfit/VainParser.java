/*
 * Implements every ZParser callback as a no-op, so parsing only moves the position past a nested
 * structure.
 */
package sav.outfit;

public class VainParser extends ZParser
{
	public VainParser()
	{
	}
	protected void startClass()
	{
	}
	protected void endClass()
	{
	}
	protected void element( String name)
	{
	}
	protected void object() 
	{

	}
	protected void startRelation()
	{
	}
	protected void endRelation()
	{
	}

}
