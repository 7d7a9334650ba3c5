/*
 * Parses the XML strings returned for outbound goods checking into plain Java collections. The
 * string constants name the XML tags, and the parse methods use them both to recognise elements
 * and as map keys, so the same constant reads a value back from the map. Each method builds its
 * own parser over the string's bytes, walks the events once, creates its result on START_DOCUMENT
 * and copies element text with nextText. pullGoodsinfo groups the children of each outstocklist
 * into one map, while the other methods collect matching tags anywhere in the document. Errors are
 * printed, and the partial result, or null, is returned.
 */
package PullXml;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class GoodsExaminePullxml {

    /**
     * Tag and map key for the message; pullInfo and pullExamineWorknumData store it.
     */
    public static final String RM = "rm";
    /**
     * Tag and map key for the result code; pullInfo, pullClientinitparam and
     * pullExamineWorknumData all store it.
     */
    public static final String RC = "rc";

    /**
     * WORKNUM and worknum hold the same string, as do TOTALNUM and totalnum, so either constant of
     * a pair finds the same map entry.
     */
    public static final String WORKNUM = "worknum";
    public static final String TOTALNUM = "totalnum";
    public static final String scanamount = "scanamount";
    public static final String paramvalue = "paramvalue";
    /**
     * The constant's name differs from its value: the tag and key are newscanamount, which is what
     * pullUpdateScanAmount looks for.
     */
    public static final String NEWCSCANAMOUNT = "newscanamount";
    public static final String outerid = "outerid";     // 货品条码
    public static final String clientid = "clientid";          //货主编码
    public static final String warehouseid = "warehouseid";   //仓库编码

    /**
     * Unlike the surrounding constants this one is not final; pullGoodsinfo compares tag names
     * against whatever value it holds when it runs.
     */
    public static String outstockid = "outstockid";    // 出库单Id
    public static final String outstockdetailid = "outstockdetailid";   //出库明细Id

    public static final String serialexpression = "serialexpression";  //头尾序列号
    public static final String serialnumber = "serialnumber";
    public static final String serialnumbers = "serialnumbers";        //单品序列号
    public static final String staffname = "staffname";                //员工名称
    public static final String tousername = "tousername";                //用户名称
    public static final String clientname = "clientname";              //货主名称

    public static final String goodsname = "goodsname";               //货品名称

    public static final String amount = "amount";                       //数量
    public static final String cbarcode = "cbarcode";                    //条码

    public static final String goodsid = "goodsid";                    //货品id
    public static final String pack = "pack";                          //包装方式
    public static final String pres = "pres";

    public static final String outstocklist = "outstocklist";

    public static final String totalnum = "totalnum";
    public static final String totalscannum = "totalscannum";


    /**
     * These are short tag names. Dates arrive as exp, mfg and ewd and are stored under those keys,
     * so map.get(expiration_date) looks up "exp", not "expiration_date".
     */
    public static final String expiration_date = "exp";
    public static final String produced_date = "mfg";
    public static final String in_date = "ewd";


    /**
     * Eight param/attribute pairs follow; the attribute constants hold the tags attribute1 through
     * attribute8, not attr1 through attr8.
     */
    public static final String param1 = "param1";
    public static final String attr1 = "attribute1";
    public static final String param2 = "param2";
    public static final String attr2 = "attribute2";

    public static final String param3 = "param3";
    public static final String attr3 = "attribute3";

    public static final String param4 = "param4";
    public static final String attr4 = "attribute4";


    public static final String param5 = "param5";
    public static final String attr5 = "attribute5";

    public static final String param6 = "param6";
    public static final String attr6 = "attribute6";

    public static final String param7 = "param7";
    public static final String attr7 = "attribute7";

    public static final String param8 = "param8";
    public static final String attr8 = "attribute8";
    public static final String ordercode = "ordercode";
    public static final String wavecode = "wavecode";
    public static final String worknum = "worknum";
    public static final String inserial = "inserial";                                          // 手输出库SN
    public static final String outserial = "outserial";                                          // 自动匹配出库SN
    public static final String flag = "flag";
    public static final String waveid = "waveid";                                          // id
    public static final String detailnumb = "detailnumb";                                          // 明细个数

    //解析货品信息
    public static List<Map<String,String>> pullGoodsinfo(String xmlString){
        // Null until START_DOCUMENT and returned as null if setInput fails; otherwise it is a
        // list, which is empty when no outstocklist element appears.
        List<Map<String,String>> list=null;
        // The map of the outstocklist being read; it is null between records, so tags outside any
        // outstocklist are skipped.
        Map<String,String> map=null;
        ByteArrayInputStream inputStream=new ByteArrayInputStream(xmlString.getBytes());
        XmlPullParser parser= Xml.newPullParser();
        try {
            parser.setInput(inputStream,"UTF-8");
            int eventType =parser.getEventType();
            while (eventType!=XmlPullParser.END_DOCUMENT){
                switch (eventType){
                    case XmlPullParser.START_DOCUMENT:
                        list = new ArrayList<>();
                        break;
                    case XmlPullParser.START_TAG:
                        String name=parser.getName();
                        if("outstocklist".equals(name)){
                            // A start tag of outstocklist while a map is still open discards the
                            // open one, because a map is only added on its matching end tag.
                            map = new HashMap<>();
                        }else if(map!=null){
                            // Every branch of this chain stores the text under the tag's own name,
                            // the same as the final else. Each child element of outstocklist
                            // therefore lands in the map, and only names containing xiegang get a
                            // different key. A repeated tag overwrites the earlier value.
                            if (outstockid.equals(name)){
                                map.put(name,parser.nextText());
                            }else if (outstockdetailid.equals(name)){
                                map.put(name,parser.nextText());
                            }else if (clientid.equals(name)){
                                map.put(name,parser.nextText());
                            }else if (goodsid.equals(name)){
                                map.put(name,parser.nextText());
                            }else if (outerid.equals(name)){
                                map.put(name,parser.nextText());
                            }else if (goodsname.equals(name)){
                                map.put(name,parser.nextText());
                            }else if (amount.equals(name)){
                                map.put(name,parser.nextText());
                            }else if (pres.equals(name)){
                                map.put(name,parser.nextText());
                            }else if (outserial.equals(name)){
                                map.put(name,parser.nextText());
                            }else if (inserial.equals(name)){
                                map.put(name,parser.nextText());
                            }else if (serialexpression.equals(name)){
                                map.put(name,parser.nextText());
                            }else if (scanamount.equals(name)){
                                map.put(name,parser.nextText());
                            }else if (cbarcode.equals(name)){
                                map.put(name,parser.nextText());
                            }else if (produced_date.equals(name)){
                                map.put(name,parser.nextText());
                            }else if (expiration_date.equals(name)){
                                map.put(name,parser.nextText());
                            }else if (in_date.equals(name)){
                                map.put(name,parser.nextText());
                            }else if (param1.equals(name)){
                                map.put(name,parser.nextText());
                            }else if (attr1.equals(name)){
                                map.put(name,parser.nextText());
                            }else if (param2.equals(name)){
                                map.put(name,parser.nextText());
                            }else if (attr2.equals(name)){
                                map.put(name,parser.nextText());
                            }else if (param3.equals(name)){
                                map.put(name,parser.nextText());
                            }else if (attr3.equals(name)){
                                map.put(name,parser.nextText());
                            }else if (param4.equals(name)){
                                map.put(name,parser.nextText());
                            }else if (attr4.equals(name)){
                                map.put(name,parser.nextText());
                            }else if (param5.equals(name)){
                                map.put(name,parser.nextText());
                            }else if (attr5.equals(name)){
                                map.put(name,parser.nextText());
                            }else if (param6.equals(name)){
                                map.put(name,parser.nextText());
                            }else if (attr6.equals(name)){
                                map.put(name,parser.nextText());
                            }else if (param7.equals(name)){
                                map.put(name,parser.nextText());
                            }else if (attr7.equals(name)){
                                map.put(name,parser.nextText());
                            }else if (param8.equals(name)){
                                map.put(name,parser.nextText());
                            }else if (attr8.equals(name)){
                                map.put(name,parser.nextText());
                            }else if (flag.equals(name)){
                                map.put(name,parser.nextText());
                            }else if (waveid.equals(name)){
                                map.put(name,parser.nextText());
                            }else if (pack.equals(name)){
                                map.put(name,parser.nextText());
                            }else if (ordercode.equals(name)){
                                map.put(name,parser.nextText());
                            }else if (wavecode.equals(name)){
                                map.put(name,parser.nextText());
                            }
                            else if (name.contains("xiegang")){
                                // "xiegang" in a tag name stands for "/"
                                String mName = name.replaceAll("xiegang","/");
                                // replaceAll treats its first argument as a regex, but xiegang has
                                // no special characters. For example, tag axiegangbxiegangc is
                                // stored under the key a/b/c.
                                map.put(mName,parser.nextText());
                            }
                            else {
                                // nextText throws if the child element has children of its own,
                                // which aborts the whole parse into the catch below.
                                map.put(name,parser.nextText());
                            }

                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if("outstocklist".equals(parser.getName())){
                            if(map!=null){
                                list.add(map);
                                // Clearing the map closes the record, so tags after it do not leak
                                // into it and a stray end tag cannot add it twice.
                                map = null;
                            }

                        }
                        break;
                }
                eventType=parser.next();
            }
            inputStream.close();

        }
        catch (Exception e){
            // The list is returned with every outstocklist completed before the error; the record
            // being read is lost.
            e.printStackTrace();
        }
        return list;
    }

    //解析某货品序列号
    public static List<String> pullSerialNumberByGoodsid(String xmlString){
        // Null only if setInput or getEventType fails; otherwise it holds one entry per
        // serialnumber element.
        List<String> list=null;
        ByteArrayInputStream inputStream=new ByteArrayInputStream(xmlString.getBytes());

        XmlPullParser parser= Xml.newPullParser();

        try {
            parser.setInput(inputStream,"UTF-8");
            int eventType =parser.getEventType();
            while (eventType!=XmlPullParser.END_DOCUMENT){
                switch (eventType){
                    case XmlPullParser.START_DOCUMENT:
                        list = new ArrayList<>();

                        break;
                    case XmlPullParser.START_TAG:
                        String name=parser.getName();
                        if(list!=null){
                            // Matches serialnumber at any depth and in document order; duplicates
                            // are kept, and an empty element adds an empty string. No goodsid
                            // filtering happens here, so every serialnumber in the document is
                            // collected.
                            if("serialnumber".equals(name)){

                                list.add(parser.nextText());
                            }

                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType=parser.next();
            }
            inputStream.close();

        }
        catch (Exception e){
            e.printStackTrace();
        }
        return list;
    }

    //解析序列号货品数量
    public static Map<String,String> pullUpdateScanAmount(String xmlString){
        // Null if setInput fails; otherwise a map with up to three keys, newscanamount, worknum
        // and totalnum, each present only if its tag appears.
        Map<String,String> map=null;
        ByteArrayInputStream inputStream=new ByteArrayInputStream(xmlString.getBytes());
        XmlPullParser parser= Xml.newPullParser();

        try {
            parser.setInput(inputStream,"UTF-8");
            int eventType =parser.getEventType();
            while (eventType!=XmlPullParser.END_DOCUMENT){
                switch (eventType){
                    case XmlPullParser.START_DOCUMENT:
                        map = new HashMap<>();
                        break;
                    case XmlPullParser.START_TAG:
                        String name=parser.getName();
                        // Tags are matched at any depth; if one repeats, the last occurrence wins
                        // because HashMap.put overwrites.
                        if(NEWCSCANAMOUNT.equals(name)){
                            map.put(name,parser.nextText());

                        }
                        else if (WORKNUM.equals(name)){
                            map.put(name,parser.nextText());
                        }
                        else if (TOTALNUM.equals(name)){
                            map.put(name,parser.nextText());
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType=parser.next();
            }
            inputStream.close();

        }
        catch (Exception e){
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Extracts rc, rm and detailnumb from a response. Tags anywhere in the document match, missing
     * ones are simply absent from the map, and any other tag is ignored.
     */
    public static Map<String,String> pullInfo(String xmlString){
        Map<String,String> map=null;
        ByteArrayInputStream inputStream=new ByteArrayInputStream(xmlString.getBytes());
        XmlPullParser parser= Xml.newPullParser();

        try {
            parser.setInput(inputStream,"UTF-8");
            int eventType =parser.getEventType();
            while (eventType!=XmlPullParser.END_DOCUMENT){
                switch (eventType){
                    case XmlPullParser.START_DOCUMENT:
                        map = new HashMap<>();
                        break;
                    case XmlPullParser.START_TAG:
                        String name=parser.getName();
                        if(RC.equals(name)){
                            map.put(RC,parser.nextText());

                        }
                        else if (RM.equals(name)){
                            map.put(RM,parser.nextText());
                        }
                        else if (detailnumb.equals(name)){
                            map.put(detailnumb,parser.nextText());
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType=parser.next();
            }
            inputStream.close();

        }
        catch (Exception e){
            e.printStackTrace();
        }
        return map;
    }

    //解析初始化参数,（仓库编码）
    public static Map<String,String> pullClientinitparam(String xmlString){
        // Collects rc, warehouseid and paramvalue; a lookup of warehouseid returns null when that
        // tag was not in the document.
        Map<String,String> map=null;
        ByteArrayInputStream inputStream=new ByteArrayInputStream(xmlString.getBytes());
        XmlPullParser parser= Xml.newPullParser();
        try {
            parser.setInput(inputStream,"UTF-8");
            int eventType =parser.getEventType();
            while (eventType!=XmlPullParser.END_DOCUMENT){
                switch (eventType){
                    case XmlPullParser.START_DOCUMENT:
                        map = new HashMap<>();
                        break;
                    case XmlPullParser.START_TAG:
                        String name=parser.getName();
                        if(RC.equals(name)){
                            map.put(RC,parser.nextText());

                        }
                        else if (warehouseid.equals(name)){
                            map.put(name,parser.nextText());

                        }
                        else if (paramvalue.equals(name)){
                            map.put(name,parser.nextText());
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType=parser.next();
            }
            inputStream.close();

        }
        catch (Exception e){
            e.printStackTrace();
        }
        return map;
    }
    //解析工号对应数据
    public static Map<String,String> pullExamineWorknumData(String xmlString){
        // Collects up to seven fields, rc, rm, worknum, totalnum, totalscannum, tousername and
        // clientname, keyed by tag name. Values stay strings, so a totalnum element containing 5
        // comes back as "5".
        Map<String,String> map=null;
        ByteArrayInputStream inputStream=new ByteArrayInputStream(xmlString.getBytes());
        XmlPullParser parser= Xml.newPullParser();
        try {
            parser.setInput(inputStream,"UTF-8");
            int eventType =parser.getEventType();
            while (eventType!=XmlPullParser.END_DOCUMENT){
                switch (eventType){
                    case XmlPullParser.START_DOCUMENT:
                        map = new HashMap<>();
                        break;
                    case XmlPullParser.START_TAG:
                        String name=parser.getName();
                        if(RC.equals(name)){
                            map.put(RC,parser.nextText());

                        }
                        else if (RM.equals(name)){
                            map.put(name,parser.nextText());

                        }
                        else if (WORKNUM.equals(name)){
                            map.put(name,parser.nextText());
                        }
                        else if (TOTALNUM.equals(name)){
                            map.put(name,parser.nextText());
                        }
                        else if (totalscannum.equals(name)){
                            map.put(name,parser.nextText());
                        }
                        else if (tousername.equals(name)){
                            map.put(name,parser.nextText());
                        }
                        else if (clientname.equals(name)){
                            map.put(name,parser.nextText());
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType=parser.next();
            }
            inputStream.close();
        }
        catch (Exception e){
            // A parse error leaves the map with whatever fields appeared before it, and the stream
            // is not closed on this path.
            e.printStackTrace();
        }
        return map;
    }
}
