/*
 * Runs one request through an outbound call: execute packs the request into the format of the
 * backend system, sends it through the configured adapter, unpacks the reply and wraps it in a
 * ServiceResult. setConfig must run first, because it looks up the session manager, adapter,
 * converter and settings from the component manager. The adapter's packagetype attribute is shared
 * by every step and decides whether data is converted at all. A detail entry named by detailsFlag
 * goes out as one packed image field and comes back as an Array of structs. The Identify stored in
 * the session under "identify" supplies the service and transaction IDs the converter keys on.
 */
package com.renribex.bob.gateway.service.impl;

import com.dc.eai.adapter.Adapter;
import com.dc.eai.component.ComponentManager;
import com.dc.eai.component.ComponentManagerGetter;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;
import com.dc.eai.data.Field;
import com.dc.eai.data.FieldType;
import com.dc.eai.service.ServiceResult;
import com.dc.eai.service.ServiceResultStatus;
import com.dc.eai.util.CompositeDataHelper;
import com.renribex.bob.gateway.exception.GatewayException;
import com.renribex.bob.gateway.exception.GatewayExceptionConfig;
import com.renribex.bob.gateway.utils.GatewayIdentifierDefine;
import com.renribex.bobjesb.exception.ExEsbException;
import com.renribex.bobjesb.util.DataTools;
import com.renribex.bobjesb.util.JMSThreadLocal;
import com.renribex.integrator.channel.platform.convert.MessageConverter;
import com.renribex.integrator.channel.platform.identify.Identify;
import com.renribex.integrator.channel.platform.identify.impl.IdentifyFactory;
import com.renribex.integrator.channel.platform.service.SimpleService;
import com.renribex.integrator.channel.platform.service.config.ServiceConfig;
import com.renribex.integrator.channel.platform.session.SessionManager;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GatewayStandardServiceImpl implements SimpleService {

    /**
     * Shared by all instances, since it is static.
     */
    private static Log log = LogFactory.getLog(GatewayStandardServiceImpl.class);

    protected SessionManager sessionManager = null;

    /**
     * Largest reply length in bytes that is accepted; 0 or less turns the check in doUnPack off.
     */
    private int maxByte = 0;

    private ServiceConfig config = null;

    private MessageConverter converter;

    private String converterName;

    protected Adapter adapter = null;

    /**
     * Holds only "packagetype", copied from the adapter's configuration; doPack also puts this map
     * into the session under "adapterAttr".
     */
    private HashMap<String, String> adapterAttributes = null;

    /**
     * Set as the channel of every Identify built here, so the converter picks formats for this
     * backend system.
     */
    private String provider = "";

    /**
     * Key of the detail entry in request and reply data; defaults to "details".
     */
    private String detailsFlag = "";

    /**
     * The field is assigned before init because init reads adapterName and converterName through
     * this.config rather than through its parameter.
     */
    public void setConfig(ServiceConfig conf) {
        this.config = conf;
        init(conf);
    }

    /**
     * With a null config nothing is looked up and the fields keep their defaults. maxByte goes to
     * Integer.parseInt untrimmed, so a value with spaces or letters throws NumberFormatException.
     */
    private void init(ServiceConfig config) {
        if (config != null) {
            ComponentManager manager = ComponentManagerGetter.getManager();

            String sessionManagerName = config.getParameter("session");
            this.sessionManager = (SessionManager) manager.getComponent(sessionManagerName);

            if (null != config.getParameter("maxByte")) {
                this.maxByte = Integer.parseInt(config.getParameter("maxByte"));
            }

            // 处理通讯接出适配器
            String adapterName = this.config.getParameter("adapterName");
            // A null, empty or all-blank adapter name stops setup here, before any adapter lookup.
            if (adapterName == null || adapterName.trim().equals("")) {
                throw new GatewayException(GatewayExceptionConfig.MODULE_SERVICE,
                        GatewayExceptionConfig.SERVICE_CONFIG,
                        "[简单服务组件]未配置通讯接出适配器, 请检查", null);
            }
            this.adapter = (Adapter) manager.getComponent(adapterName);
            this.adapterAttributes = new HashMap<String, String>();
            // Only the presence of packagetype is checked; a blank value passes and later selects
            // the request's own transaction ID in doPack and doUnPack.
            if (!this.adapter.getConfig().containsAttribute("packagetype")) {
                throw new GatewayException(GatewayExceptionConfig.MODULE_SERVICE,
                        GatewayExceptionConfig.SERVICE_CONFIG,
                        "[简单服务组件]未配置通讯接出适配器拆组包类型, 请检查", null);
            }

            this.adapterAttributes.put("packagetype", this.adapter.getConfig().getAttribute("packagetype"));

            // 处理服务系统标识
            if (null == config.getParameter("provider")) {
                // No default exists for provider, unlike detailsFlag and converterName.
                throw new GatewayException(GatewayExceptionConfig.MODULE_SERVICE,
                        GatewayExceptionConfig.SERVICE_CONFIG,
                        "[简单服务组件]未配置服务系统标识, 请检查", null);
            } else {
                provider = config.getParameter("provider");
            }

            // 处理明细数据标识
            if (null != config.getParameter("detailsFlag")) {
                detailsFlag = config.getParameter("detailsFlag");
            } else {
                detailsFlag = "details";
            }

            // 报文拆组包转换器
            this.converterName = this.config.getParameter("converterName");
            // A null or blank converter name falls back to the component named "Convert".
            if ((this.converterName == null) || (this.converterName.trim().equals(""))) {
                this.converterName = "Convert";
            }
            this.converter = ((MessageConverter) manager.getComponent(this.converterName));

        }

    }

    /**
     * Order matters: the heads are saved before any packing, detail packing runs before the main
     * pack, and the heads are restored before the details are unpacked.
     */
    @Override
    public ServiceResult execute(CompositeData reqData) {

        if (log.isInfoEnabled()) {
            log.info("[简单服务组件]执行开始...");
        }
        ServiceResult result = new ServiceResult();
        CompositeData resData = null;

        Object reqObj = null;
        Object resObj = null;

        // 备份原系统内容
        CompositeData sourceData = new CompositeData();
        // Saves the heads of the incoming request so addSysData can restore them if the backend's
        // reply lacks them.
        sourceData.addStruct("SYS_HEAD", reqData.getStruct("SYS_HEAD"));
        if (reqData.contains("APP_HEAD")) {
            sourceData.addStruct("APP_HEAD", reqData.getStruct("APP_HEAD"));
        }

        JMSThreadLocal.get();

        // 请求解析标识
        Identify identify = (Identify) sessionManager.getSessionValue("identify");

        // 处理明细数据组包
        reqData = doDetailsPack(identify, reqData);

        // 处理请求报文组包
        reqObj = doPack(identify, reqData);
        // Each of the three null checks throws with the UNPACK_NULL code, so the flow never
        // reaches the next step with a null value.
        if (null == reqObj) {
            throw new GatewayException(GatewayExceptionConfig.MODULE_SERVICE,
                    GatewayExceptionConfig.UNPACK_NULL,
                    "[简单服务组件]请求数据组包结果为空", reqData);
        }

        // Msg Send
        resObj = sendMSG(reqObj);
        if (null == resObj) {
            throw new GatewayException(GatewayExceptionConfig.MODULE_SERVICE,
                    GatewayExceptionConfig.UNPACK_NULL,
                    "[简单服务组件]服务系统返回数据为空", reqData);
        }

        // 处理返回报文拆包
        resData = doUnPack(identify, resObj);
        if (null == resData) {
            throw new GatewayException(GatewayExceptionConfig.MODULE_SERVICE,
                    GatewayExceptionConfig.UNPACK_NULL,
                    "[简单服务组件]返回数据拆包结果为空", resData);
        }

        // Heads come back first; then doDetailsUnpack turns a packed detail field back into an
        // Array. Its status argument is a fresh ServiceResult's status, since no status has been
        // set yet.
        resData = addSysData(sourceData, resData);

        // 处理明细数据拆包
        resData = doDetailsUnpack(identify, result.status(), resData);

        // 设置返回数据
        result.setOutput(resData);

        // 设置返回状态
        if (setCheckState(resData)) {
            // With the base setCheckState, resData is non-null here, so the result is SUCCESS;
            // because the method is public and not final, a subclass can make it ERROR.
            result.setStatus(ServiceResultStatus.SUCCESS);
        } else {
            result.setStatus(ServiceResultStatus.ERROR);
        }

        if (log.isInfoEnabled()) {
            log.info("[简单服务组件]执行结束...");
        }
        return result;
    }

    /**
     * 返回数据缺少SYS_HEAD/APP_HEAD结构体时,用请求数据中的结构体补充
     */
    private CompositeData addSysData(CompositeData reqData, CompositeData resData) {
        // The saved SYS_HEAD is added only when the reply has none; a reply's own SYS_HEAD is
        // kept.
        if (!resData.contains("SYS_HEAD")) {
            if (log.isWarnEnabled()) {
                log.warn("[简单服务组件]服务系统返回数据不包含SYS_HEAD结构体,系统自动添加请求数据SYS_HEAD结构体");
            }
            resData.addStruct("SYS_HEAD", reqData.getStruct("SYS_HEAD"));
        }
        // APP_HEAD is added only if the reply lacks one and the original request had one.
        if ((!resData.contains("APP_HEAD")) && (reqData.contains("APP_HEAD"))) {
            if (log.isWarnEnabled()) {
                log.warn("[简单服务组件]服务系统返回数据不包含APP_HEAD结构体,系统自动添加请求数据APP_HEAD结构体");
            }
            resData.addStruct("APP_HEAD", reqData.getStruct("APP_HEAD"));
        }
        return resData;
    }

    /**
     * 通过适配器发送报文并返回应答
     */
    private Object sendMSG(Object reqObj) {
        if (log.isDebugEnabled()) {
            log.debug("[简单服务组件]适配器通讯接出开始...");
        }
        // The reply type depends on the adapter; doUnPack accepts either a CompositeData or a byte
        // array.
        Object resObj = this.adapter.doComm(reqObj);
        if (log.isDebugEnabled()) {
            log.debug("[简单服务组件]适配器通讯接出结束...");
        }
        return resObj;
    }

    /**
     * Has three cases by packagetype. With "none", in any case and with spaces trimmed, the data
     * goes to the adapter unchanged. With another non-blank value such as "xml", the transaction
     * ID is "xml", so the format is chosen per package type. With a blank value the request's own
     * transaction ID is used.
     */
    protected Object doPack(Identify identify, CompositeData data) {
        if (log.isInfoEnabled()) {
            log.info("[简单服务组件]请求报文组包开始...");
        }
        if (log.isInfoEnabled()) {
            log.info("组包前数据为:[" + data + "]");
        }
        Object reqObj = null;
        String packType = adapterAttributes.get("packagetype");
        try {
            if ((packType != null) && (!packType.trim().equals(""))) {
                if (packType.trim().equalsIgnoreCase("none")) {
                    reqObj = data;
                } else {
                    Identify providerIdentify = IdentifyFactory.getInstance();
                    providerIdentify.setChannel(provider);
                    providerIdentify.setServiceID(identify.getServiceID());
                    providerIdentify.setTranID(packType);
                    // Only this branch puts the provider Identify and the adapter attributes into
                    // the session; the blank-type branch stores only the Identify.
                    sessionManager.putSessionValue("provideridentfy", providerIdentify);
                    sessionManager.putSessionValue("adapterAttr", adapterAttributes);

                    reqObj = this.converter.pack(data, providerIdentify);
                }
            } else {
                Identify providerIdentify = IdentifyFactory.getInstance();
                providerIdentify.setChannel(provider);
                providerIdentify.setServiceID(identify.getServiceID());
                providerIdentify.setTranID(identify.getTranID());
                sessionManager.putSessionValue("provideridentfy", providerIdentify);

                reqObj = this.converter.pack(data, providerIdentify);
            }
        } catch (Exception e) {
            // Every exception from the converter, whatever its type, is wrapped as PACK_ERROR with
            // the data that failed to pack.
            throw new GatewayException(GatewayExceptionConfig.MODULE_SERVICE,
                    GatewayExceptionConfig.PACK_ERROR,
                    "[简单服务组件]请求报文组包异常", data, e);
        }
        if (log.isDebugEnabled()) {
            log.info("[简单服务组件]请求报文组包结束...");
        }
        return reqObj;
    }

    /**
     * A CompositeData reply passes through with no length check and no conversion. Any other reply
     * is cast to byte[], so a different type fails with ClassCastException, which is reported as
     * UNPACK_ERROR.
     */
    protected CompositeData doUnPack(Identify identify, Object data) {
        if (log.isInfoEnabled()) {
            log.info("[简单服务组件]返回报文拆包开始...");
        }
        byte[] resByte = null;
        CompositeData tranData = null;
        try {
            if (data instanceof CompositeData) {
                tranData = (CompositeData) data;
            } else {
                resByte = (byte[]) data;

                // 最大长度检查放在报文拆包前
                if ((resByte.length > this.maxByte) && (this.maxByte > 0)) {
                    throw new GatewayException(GatewayExceptionConfig.MODULE_SERVICE,
                            GatewayExceptionConfig.UNPACK_DATA_OUTLIMIT,
                            "[简单服务组件]后台服务系统返回报文超长,返回报文长度为[" + resByte.length
                                    + "]约定最大长度为[" + this.maxByte + "]", null);
                }

                String packType = adapterAttributes.get("packagetype");
                Identify providerIdentify = IdentifyFactory.getInstance();
                providerIdentify.setChannel(provider);
                providerIdentify.setServiceID(identify.getServiceID());
                // Unlike doPack, "none" is not special here: any non-blank package type, "none"
                // included, becomes the transaction ID.
                if ((packType != null) && !packType.trim().equals("")) {
                    providerIdentify.setTranID(packType);
                } else {
                    providerIdentify.setTranID(identify.getTranID());
                }

                tranData = this.converter.unpack(resByte, providerIdentify);
            }
        } catch (ExEsbException e) {
            throw e;
        } catch (Exception e) {
            throw new GatewayException(GatewayExceptionConfig.MODULE_SERVICE,
                    GatewayExceptionConfig.UNPACK_ERROR,
                    "[简单服务组件]返回报文拆包异常", null, e);
        }
        if (log.isInfoEnabled()) {
            log.info("[简单服务组件]返回报文拆包结束...");
        }
        if (log.isInfoEnabled()) {
            log.info("拆包后数据为:[" + tranData + "]");
        }
        return tranData;
    }


    /**
     * Works only when packagetype is set and not "none", and the detail entry exists and is not
     * yet an Array. The details Identify has a channel and transaction ID but no service ID.
     */
    private CompositeData doDetailsUnpack(Identify identify, ServiceResultStatus status, CompositeData reqData) {
        String packType = this.adapterAttributes.get("packagetype");
        if ((packType == null) || (packType.trim().equals("")) || (packType.trim().equalsIgnoreCase("none"))) {
            return reqData;
        }

        Object detailsReqObj = reqData.getObject(this.detailsFlag);
        if ((detailsReqObj == null) || ((detailsReqObj instanceof Array))) {
            return reqData;
        }
        if (log.isInfoEnabled()) {
            log.info("[简单服务组件]明细数据拆包执行开始...");
        }

        String tranID = identify.getTranID();
        if (tranID == null) {
            tranID = "";
        }
        // For example, transaction ID "T100" becomes "T100_Details", and a null ID becomes
        // "_Details".
        tranID = tranID + "_Details";
        Identify detailsIdentify = IdentifyFactory.getInstance();
        detailsIdentify.setChannel(this.provider);
        detailsIdentify.setTranID(tranID);

        Object obj = null;
        Field detailsField = null;
        CompositeData detailsSUBData = null;
        CompositeData detailsStruct = null;
        Array array = new Array();
        // A struct is deep-copied before the entry is removed, so the loop reads the copy and the
        // untouched original can be restored. Each image-typed field is unpacked on its own, and
        // each non-empty result becomes one array element; other field types are skipped. Two
        // image fields plus one string field give at most two elements.
        if ((detailsReqObj instanceof CompositeData)) {
            detailsStruct = new CompositeData();
            CompositeDataHelper.deepCopy((CompositeData) detailsReqObj, detailsStruct);
            reqData.removeObject(this.detailsFlag);
            Iterator detailsIterator = detailsStruct.iterator();
            while (detailsIterator.hasNext()) {
                String detailsFieldName = (String) detailsIterator.next();
                obj = detailsStruct.getObject(detailsFieldName);
                if (!(obj instanceof Field)) {
                    continue;
                }
                detailsField = (Field) obj;
                detailsSUBData = new CompositeData();
                FieldType detailsFieldType = detailsField.getFieldType();
                if (detailsFieldType == FieldType.FIELD_IMAGE) {
                    byte[] detailsBytes = (byte[]) detailsField.getValue();
                    detailsSUBData = this.converter.unpack(detailsBytes, detailsIdentify);
                    if ((detailsSUBData != null)
                            && (detailsSUBData.size() > 0)) {
                        array.addStruct(detailsSUBData);
                    }
                }
            }
            // If no detail unpacks to data, the original struct is put back rather than an empty
            // array.
            if (array.size() > 0) {
                reqData.addArray(this.detailsFlag, array);
            } else {
                reqData.addStruct(this.detailsFlag, (CompositeData) detailsReqObj);
            }
        } else if ((detailsReqObj instanceof Field)) {
            detailsField = (Field) detailsReqObj;

            reqData.removeObject(this.detailsFlag);
            detailsSUBData = new CompositeData();
            FieldType detailsFieldType = detailsField.getFieldType();
            if (detailsFieldType == FieldType.FIELD_IMAGE) {
                byte[] detailsBytes = (byte[]) detailsField.getValue();
                detailsSUBData = this.converter.unpack(detailsBytes, detailsIdentify);
                if (detailsSUBData != null) {
                    Object tmpObj = detailsSUBData.getObject(this.detailsFlag);
                    if ((tmpObj != null) && ((tmpObj instanceof Array))) {
                        array = (Array) tmpObj;
                        if (array.size() > 0) {
                            reqData.addArray(this.detailsFlag, array);
                        }
                    }
                }
            }
            // 未拆出明细时保留原明细数据
            if (array.size() <= 0) {
                reqData.addField(this.detailsFlag, detailsField);
            }
        }
        if (log.isInfoEnabled()) {
            log.info("[简单服务组件]明细数据拆包执行结束...");
        }

        return reqData;
    }

    /**
     * Mirror of doDetailsUnpack: skipped for blank or "none" packagetype and for any detail entry
     * that is not an Array. The array is wrapped under the same key in a new struct, packed with
     * the "_Details" transaction ID, and put back as one image field.
     */
    private CompositeData doDetailsPack(Identify identify, CompositeData resData) {
        byte[] detailsBytes = null;
        CompositeData detailsPackData = new CompositeData();
        String packType = this.adapterAttributes.get("packagetype");
        if ((packType == null) || (packType.trim().equals("")) || (packType.trim().equalsIgnoreCase("none"))) {
            return resData;
        }

        Object detailsResObj = resData.getObject(this.detailsFlag);
        if ((detailsResObj == null) || (!(detailsResObj instanceof Array))) {
            return resData;
        }
        if (log.isInfoEnabled()) {
            log.info("[简单服务组件]明细数据组包执行开始...");
        }
        try {
            Array detailsArray = (Array) detailsResObj;
            resData.removeObject(this.detailsFlag);

            String tranID = identify.getTranID();
            if (tranID == null) {
                tranID = "";
            }
            tranID = tranID + "_Details";
            Identify detailsIdentify = IdentifyFactory.getInstance();
            detailsIdentify.setChannel(this.provider);
            detailsIdentify.setTranID(tranID);

            detailsPackData.addArray(this.detailsFlag, detailsArray);
            detailsBytes = this.converter.pack(detailsPackData, detailsIdentify);
            if (detailsBytes != null) {
                // When packagetype contains _8583Flag, batch_count is set to the number of detail
                // rows unless the data already has one; three rows give "3".
                if ((packType != null) && (packType.indexOf(GatewayIdentifierDefine._8583Flag) != -1)) {
                    Field batchNumField = resData.getField("batch_count");
                    if (batchNumField == null) {
                        String batchNum = String.valueOf(detailsArray.size());
                        batchNumField = DataTools.getStringField(batchNum);
                        resData.addField("batch_count", batchNumField);
                    }
                }
                resData.addField(this.detailsFlag, DataTools.getImageField(detailsBytes));
            }
        } catch (ExEsbException e) {
            throw e;
        } catch (Exception e) {
            throw new GatewayException(GatewayExceptionConfig.MODULE_SERVICE,
                    GatewayExceptionConfig.PACK_DETAILS,
                    "[简单服务组件]明细数据组包异常", resData, e);
        }
        if (log.isInfoEnabled()) {
            log.info("[简单服务组件]明细数据组包执行结束...");
        }

        return resData;
    }

    /**
     * Decides the result status in execute: true gives SUCCESS and false gives ERROR.
     */
    public boolean setCheckState(CompositeData data) {
        return data != null;
    }
}
