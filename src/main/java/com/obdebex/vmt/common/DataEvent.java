package com.obdebex.vmt.common;

/**
 * A command plus an optional payload. Data is null when the event is built from a command alone.
 * The setters change the one instance that every observer receives.
 */
public class DataEvent
{
	private Command _command;
	private Object 	_data;
	
	/**
	 * Construct {@link DataEvent} with corresponding {@link Command}
	 * @param comand
	 */
	public DataEvent(Command comand)
	{
		_command = comand;
	}
	
	/**
	 * Construct {@link DataEvent} with given {@link Command} and data object
	 * @param comand
	 * @param data
	 */
	public DataEvent(Command comand, Object data)
	{
		_command = comand;
		_data = data;
	}
	
	public Command getCommand()
	{
		return _command;
	}
	
	public void setCommand(Command command)
	{
		this._command = command;
	}
	
	public Object getData()
	{
		return _data;
	}
	
	public void setData(Object data)
	{
		this._data = data;
	}
	
}
