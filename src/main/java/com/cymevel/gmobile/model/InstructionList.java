/*
 * Holds the IR instruction codes for one device, filled from a server JSON reply by
 * transferFormJson and looked up by id, by type or by recorded status. A result other than 1
 * leaves the current list unchanged. Serialising back to JSON is not implemented.
 */
package com.cymevel.gmobile.model;

import android.util.Log;

import com.cymevel.gmobile.model.base.IJson;
import com.cymevel.gmobile.util.TransferFormJsonUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：红外宝宝编码信息列表(自定义在宝宝上)
 */
public class InstructionList implements IJson, Cloneable
{
	/*
	 * 红外宝宝列表
	 */
	private ArrayList<Instruction> instructionList = new ArrayList<Instruction>();

	/**
	 * Returns the live list, so changes made by the caller affect this object.
	 */
	public ArrayList<Instruction> getInstructionList()
	{
		return instructionList;
	}

	public void setInstructionList(ArrayList<Instruction> instructionList)
	{
		this.instructionList = instructionList;
	}

	/**
	 * 找到指定的instructionId 的 红外宝宝编码
	 * 
	 * @param instructionId
	 * @return 如果当前的Id 不存在返回NUll
	 */
	public Instruction findInstruction(int instructionId)
	{
		// Linear scan that returns the first match, or null when there is none.
		Instruction _ins = null;
		for (Iterator<Instruction> iterator = instructionList.iterator(); iterator.hasNext();)
		{
			_ins = iterator.next();
			if (_ins.getInstructionId() == instructionId)
			{
				return _ins;
			}
		}

		return null;
	}

	/**
	 * 通过Type 来查找到指定的 红外宝宝编码
	 * 
	 * @param type
	 * @return
	 */
	public Instruction findInstructionByType(int type)
	{
		// Several instructions can share a type; only the first one in list order is returned.
		Instruction _ins = null;
		for (Iterator<Instruction> iterator = instructionList.iterator(); iterator.hasNext();)
		{
			_ins = iterator.next();
			if (_ins.getType() == type)
			{
				return _ins;
			}
		}

		return null;
	}

	/**
	 * Collects the type-2 entries in order into a new list; the Instruction objects themselves are
	 * shared with this list.
	 */
	public ArrayList<Instruction> findCustomInstruction()
	{
		Instruction _ins;
		ArrayList<Instruction> instructionCustomList = new ArrayList<Instruction>();
		for (Iterator<Instruction> iterator = instructionList.iterator(); iterator.hasNext();)
		{
			_ins = iterator.next();
			// 类型 2 为自定义编码
			if (_ins.getType() == 2)
			{
				instructionCustomList.add(_ins);
			}
		}

		return instructionCustomList;
	}

	/**
	 * 移除指定的InstructionId
	 * 
	 * @param instructionId
	 */
	public void remove(int instructionId)
	{
		for (int i = 0; i < instructionList.size(); i++)
		{
			if (instructionList.get(i).getInstructionId() == instructionId)
			{
				instructionList.remove(i);
			}
		}
	}

	/**
	 * 根据Id
	 * 
	 * @param _ins
	 */
	public void update(Instruction _ins)
	{
		// Replaces a matching entry at the same index, so list order is kept.
		for (int i = 0; i < instructionList.size(); i++)
		{
			if (instructionList.get(i).getInstructionId() == _ins.getInstructionId())
			{
				instructionList.remove(i);
				instructionList.add(i, _ins);
			}
		}

	}

	/**
	 * 判断是否已经录制了指定的类型
	 * 
	 * @param type
	 * @return
	 */
	public boolean isRecordOFFON(int type)
	{
		// True only when one entry has both the given type and status 1.
		for (int i = 0; i < instructionList.size(); i++)
		{
			if (instructionList.get(i).getType() == type && instructionList.get(i).getStatus() == 1)
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * 判断是都已经录制了，如果其中任意一个方式已经录制，然后返回true 否则返回false
	 * 
	 * @return
	 */
	public boolean isLearnAtLeastA()
	{
		// Status 1 marks an instruction as recorded; one such entry is enough to return true.
		boolean isStudyed = false;
		for (Iterator<Instruction> it = instructionList.iterator(); it.hasNext();)
		{
			Instruction ia = it.next();
			if (ia.getStatus() == 1)
			{
				isStudyed = true;
				break;
			}
		}
		return isStudyed;
	}

	/**
	 * 功能：解析指定JSON格式的字符串
	 * 返回值：void
	 */
	@Override
	public void transferFormJson(String json)
	{
		// 判断数据是否为空
		if (json != null)
		{
			try
			{
				JSONObject jsonObject = new JSONObject(json);

				// The list is replaced only when result is 1; a missing result (-1), any other
				// code or a parse error keeps the previous list.
				int result = GlobalModels.getFromJsonInt(jsonObject, "result");
				// 处理返回的结果
				if (result == 1)
				{

					instructionList = TransferFormJsonUtil.InstructionListTransferFormJson(GlobalModels.getFromJsonArray(jsonObject, "InstructionSet"));

				}
			}
			catch (JSONException e)
			{
				Log.i("instructionList", "transferFormJson() error", e);
			}
		}

	}

	/**
	 * 功能：返回JSON格式的字符串
	 * 返回值：null
	 */
	@Override
	public String transferToJson()
	{
		return null;
	}

}
