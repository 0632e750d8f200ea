/*
 * Builds and runs an insert-or-update on one SQLite table from column/value pairs. Callers add
 * pairs with AddColumnValue, marking some as keys, then call Perform, which selects rows matching
 * the keys and either inserts all pairs or updates all pairs on the matching rows. Values are
 * bound as text arguments in list order, so each argument array must follow the same order as the
 * placeholders built for it.
 */
package com.selsavan.libreporting;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.ListIterator;

public class InsertUpdateQuery  {



	/**
	 * One column, its value as text, and whether an update adds the value to the column's current
	 * value instead of replacing it.
	 */
	class ColumnValue
	{
		public String strColumn;
		public String strValue;
		public boolean bIncrement;
	}

	String m_strTable;

	ArrayList<ColumnValue> m_ColumnsValues ;
	/**
	 * Holds the same objects as m_ColumnsValues for key columns, so each key column is also
	 * written on insert and update.
	 */
	ArrayList<ColumnValue> m_ColumnsValuesKey ;

	public InsertUpdateQuery(String table)
	{
		m_strTable = table;
		m_ColumnsValues = new ArrayList<ColumnValue> ();
		m_ColumnsValuesKey = new ArrayList<ColumnValue> ();
	}


	/**
	 * Each call appends one pair with no duplicate check, so adding a column twice repeats it in
	 * the generated SQL.
	 */
	void AddColumnValue(String column, String value,boolean key,boolean increment)
	{
		ColumnValue columnvalue = new ColumnValue();
		columnvalue.strColumn = column;
		columnvalue.strValue = value;
		columnvalue.bIncrement = increment;

		m_ColumnsValues.add(columnvalue);
		if (key)
		{
			m_ColumnsValuesKey.add(columnvalue);
		}

	}

	void AddColumnValue(String column, long value,boolean key,boolean increment)
	{
		  AddColumnValue(column,String.valueOf(value),key,increment);
	}
	void AddColumnValue(String column, int value,boolean key,boolean increment)
	{
		  AddColumnValue(column,String.valueOf(value),key,increment);
	}

	/**
	 * Booleans are stored as 1 or 0 through the int overload.
	 */
	void AddColumnValue(String column, boolean value,boolean key,boolean increment)
	{
		  AddColumnValue(column,value ? 1 : 0,key,increment);
	}


	/**
	 * Joins equality tests with AND; for keys a and b it yields "`a` = ?  AND `b` = ? ", and an
	 * empty list yields an empty string.
	 */
	String GetQueryString(ArrayList<ColumnValue> columnvalue)
	{
		boolean first=true;


		StringBuilder query_col = new StringBuilder();


				for (ListIterator<ColumnValue> iterateur = columnvalue.listIterator(); iterateur.hasNext();)
				{

					ColumnValue element = iterateur.next();
					if (first)
					{
						first = false;
					}
					else
					{
						query_col.append(" AND ");

					}

					query_col.append("`" +  element.strColumn + "` = ? ");

				}

				return query_col.toString();


	}


	String GetUpdateString(ArrayList<ColumnValue> columnvalue)
	{
		boolean first=true;


		StringBuilder query_col = new StringBuilder();


				for (ListIterator<ColumnValue> iterateur = columnvalue.listIterator(); iterateur.hasNext();)
				{


					ColumnValue element = iterateur.next();
					if (first)
					{
						first = false;
					}
					else
					{
						query_col.append(" , ");

					}

					// For column n with value 3 this gives "`n` = `n` + ? " bound to "3"; on
					// insert the plain value 3 is written.
					if (element.bIncrement)
					{
						query_col.append("`" +  element.strColumn + "` = `" +  element.strColumn + "` + ? ");
					}
					else
					{
						query_col.append("`" +  element.strColumn + "` = ? ");
					}

				}

				return query_col.toString();


	}

	
	String[] GetColumnsValues(ArrayList<ColumnValue> columnvalue)
	{
		return GetColumnsValues(columnvalue,null);
	}

	/**
	 * Copies the first list's values, then the second's, into one array; for values (a, b) and
	 * keys (a) the result is {a, b, a}, matching the SET placeholders followed by the WHERE
	 * placeholders.
	 */
	String[] GetColumnsValues(ArrayList<ColumnValue> columnvalue,ArrayList<ColumnValue> columnvalue2)
	{
		String[] selectionArgs;

		int nbselect;

		if (columnvalue2 == null)
		{
			nbselect = columnvalue.size();
			selectionArgs = new String[nbselect];
		}
		else
		{
			nbselect = columnvalue.size() + columnvalue2.size();
			selectionArgs = new String[nbselect];
		}

				int i=0;
				for (ListIterator<ColumnValue> iterateur = columnvalue.listIterator(); iterateur.hasNext();)
				{
					ColumnValue element = iterateur.next();
					selectionArgs[i] = element.strValue;
					i++;
				}
		if (columnvalue2 != null)
		{

			for (ListIterator<ColumnValue> iterateur = columnvalue2.listIterator(); iterateur.hasNext();)
			{
				ColumnValue element = iterateur.next();
				selectionArgs[i] = element.strValue;
				i++;
			}
			return selectionArgs;
		}
		else
		{
			return selectionArgs;
		}


	}


	// Inserts the row when no row matches the key columns, otherwise updates the matching row.
	boolean Perform(SQLiteDatabase pDatabase )
	{

		String strQuery = "SELECT * FROM " +  m_strTable + " WHERE " + GetQueryString(m_ColumnsValuesKey);

		Cursor c = pDatabase.rawQuery(strQuery, GetColumnsValues(m_ColumnsValuesKey));

		// A null cursor or no first row is treated as no existing row; the cursor is closed on
		// both branches before any write.
		if (c == null || !c.moveToFirst())
		{
			if (c != null)
			{
				c.close();
			}

			StringBuilder insert_col = new StringBuilder();
			StringBuilder insert_val = new StringBuilder();

			boolean first = true;
			for (ListIterator<ColumnValue> iterateur = m_ColumnsValues.listIterator(); iterateur.hasNext(); )
			{
				ColumnValue element = iterateur.next();
				if (first)
				{
					first = false;
				}
				else
				{
					insert_col.append(",");
					insert_val.append(",");
				}

				insert_col.append("`" +  element.strColumn + "`");
				insert_val.append(" ? ");


			}

		    strQuery = "INSERT INTO  `" +m_strTable+"` (" + insert_col.toString() + ") VALUES ("+  insert_val.toString() +")" ;

			pDatabase.execSQL(strQuery,GetColumnsValues(m_ColumnsValues));



		}
		else
		{
			c.close();


			strQuery = "UPDATE `" +m_strTable+"` SET " + GetUpdateString(m_ColumnsValues)
					+ " WHERE " + GetQueryString(m_ColumnsValuesKey);

			pDatabase.execSQL(strQuery,GetColumnsValues(m_ColumnsValues,m_ColumnsValuesKey));


		}

		// Every path that reaches this line returns true.
		return true;
	}


}
