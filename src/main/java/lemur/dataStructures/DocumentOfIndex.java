package lemur.dataStructures;

import com.google.gson.JsonArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This is our representation of a single document indexed
 * by Lemur library
 * 
 * A document keeps all the information needed to be
 * added/updated/deleted into/from the index.
 * 
 * Also some metadata resulting from documentMetadata function
 * of the Lemur library, represented by the instances 
 * of CategoryScoreRank class. The metadata describe the 
 * categories the document can be assigned to.
 * 
 *
 */
public class DocumentOfIndex implements Serializable {
	
	
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -1115834518511397133L;
	
	/**
	* The id of the index we want
	* to add this document to
	*/
	public Integer indexID;
	
	/**
	* the id of the document
	*/
	public String docno;
	
	/**
	* The text of the document
	* This text will be indexed
	*/
	public String text;
	
	/**
	* The categories of the document
	* Every document can have 0->N categories
	*/
	public ArrayList<CategoryScoreRank> Categs;

	
	/**
	* The constructor of the DocumentOfIndex
	* class
	*/
	public DocumentOfIndex()
	{
		this.indexID = null;
		this.docno = null;
		this.text = null;
		this.Categs = new ArrayList<CategoryScoreRank>();
		
	}//end DocumentOfIndex
	
	/**
	* Constructor with parameters
	* 0-Categs is empty
	* 
	* @param indexid
	* @param docno
	* @param text
	*/
	public DocumentOfIndex(Integer indexid,String docno,String text)
	{
		this.indexID = indexid;
		this.docno = docno;
		this.text = text;
		this.Categs = new ArrayList<CategoryScoreRank>();
	}//end DocumentOfIndex
	
	/**
	 * No duplicate check. Adding the same category twice lists it twice, and queryIndexTesting
	 * then counts it twice.
	 */
	public void addCategory(CategoryScoreRank csr)
	{
		this.Categs.add(csr);
	}//end addCategory
	
	/**
	* This member function converts the Categs member of the
	* DocumentOfIndex to the JSONarray form, in order to be
	* transfered in compact form  
	*/
	public JsonArray CategstoJSONArray()
	{
		JsonArray ob = new JsonArray();
		
		for(CategoryScoreRank csr : Categs)
		{
			ob.add(csr.toJSON());
		}
		
		return ob;
	}//end CategstoJSONArray
	
	/**
	* This member function converts the Categs member of the
	* DocumentOfIndex to JSONarray and then to string,
	* in a string that contains an encoded form to JSONarray
	*/
	public String CategstoJSONArrayString()
	{
		// An empty Categs gives "[]".
		return CategstoJSONArray().toString();
	}//end CategstoJSONArrayString
	
	
	/**
	* This is our function to convert this class to a character string,
	* in order to be inserted in Lemur for indexing. This comply with 
	* TREC text style used for the input of the indexing function.
	* 
	*/
	public String toTrecText()
	{
		// docno, text and the category JSON are inserted as they are, without escaping. Output
		// looks like <DOC>, <DOCNO>d1</DOCNO>, <DOCAT>[...]</DOCAT>, <TEXT>...</TEXT>, </DOC>,
		// each on its own line.
		String ret = "<DOC>\n";
		
			ret += "<DOCNO>"+this.docno+"</DOCNO>\n";
			ret += "<DOCAT>"+this.CategstoJSONArrayString()+"</DOCAT>\n";
			ret += "<TEXT>"+this.text+"\n</TEXT>\n";
			
		ret += "</DOC>\n";
		
		return ret;
		
	}//end toTrecText
	
	
	/**
	 * This is a function that for every index we
	 * may want to insert this document into, has
	 * metadata that we want to maintain together 
	 * with the text document. 
	 * In our design we want to keep the categories
	 * the document belongs to.  
	 */
	public Map getMetaData()
	{
		Map<String,String> hm = new HashMap<String,String>();
		
		hm.put("docno", this.docno);
		// The key "docat" must match the name passed to documentMetadata when reading results.
		hm.put("docat", this.CategstoJSONArrayString());
		
		return hm;
	}//end getMetaData
	
}//end DocumentOfIndex
