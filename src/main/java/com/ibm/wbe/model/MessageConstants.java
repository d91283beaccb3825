package com.ibm.wbe.model;

/**
 * Contains message ids for the messages of the model package.
 */
public class MessageConstants {

	/**
	 * Name of the java bundle that holds the externalised strings; used to
	 * initialize the messages' class
	 */
	static public final String BUNDLES_CLASS_NAME = "com.ibm.wbe.model.messages";

	// 1.The internal xml tag for this class is not set
	static public final String BEER1201E = "BEER_OBJECT_XML_TAG_NOT_SET_ERROR";

	// 2.Unable to create an xml object of the required type
	static public final String BEER1202E = "BEER_OBJECT_XML_TAG_ERROR";

	// 3.No Xml content, object is created with no content.
	static public final String BEER1203W = "BEER_XML_CONTENT_EMPTY_ERROR";

	// 4.Xml string parsing error using DOM parser
	static public final String BEER1204E = "BEER_XML_CONTENT_PARSE_ERROR";

	// 5.Failed to save bom object to xml field string.
	static public final String BEER1205E = "BEER_FILE_SAVE_ERROR";

	// 6.BEER method not implemented yet.
	static public final String BEER1206E = "BEER_METHOD_NOT_IMPLEMENTED_ERROR";

	// 7.Failed to get event container enumeration
	static public final String BEER1207W = "BEER_EVENT_CONTAINER_ENUM_FAILED";

	// 8.Failed to get all child actions of this assets
	static public final String BEER1208W = "BEER_ACTION_LOAD_FAILED";

	// 9.Failed do a name substitute on event pattern, incompatible field type
	static public final String BEER1209E = "BEER_VALID_INCOMPATIBLE_FIELD_TYPE";

	// 10.Failed to retrieve target object in the repository
	static public final String BEER1210E = "BEER_OBJECT_NOT_FOUND";

	// 11.Object type returned doesent match expected to be returned
	static public final String BEER1211W = "BEER_OBJECT_TYPE_DOES_NOT_MATCH";

	// 12.Failed to get all child events of this assets
	static public final String BEER1212W = "BEER_EVENT_LOAD_FAILED";

	// 13.Asset Container type does not support this method
	static public final String BEER1213E = "BEER_ASSET_CONTAINER_UNSUPPORTED_METHOD";

	// 14.Failed to retrieve Base Event Object in BEER Repository
	static public final String BEER1214E = "BEER_OBJECT_RETRIEVE_ERROR";

	// 15.GUID does not point to an Event Bundle.
	static public final String BEER1215W = "BEER_GUID_NOT_EVENT_BUNDLE";

	// 16.Failed to get AsBundle for GUID does not matching existing GUID
	static public final String BEER1216W = "BEER_GUID_LOAD_FAILED";

	// 17.Object reference does not exist
	static public final String BEER1217S = "BEER_REFERENCE_DOES_NOT_EXIST";

	// 18.EsEventBundle must have valid ESEvent Class reference
	static public final String BEER1218E = "BEER_VALID_EVENTBUNDLE_CLASS";

	// 19.Field does not exist
	static public final String BEER1219S = "BEER_FIELD_DOES_NOT_EXIST";

	// 20.Object exists in multiple localized forms, with differing content
	static public final String BEER1220S = "BEER_OBJECT_VALIDATION_FAILED";

	// 21.Failed to get object match in CEP engine
	static public final String BEER1221E = "BEER_CEP_ENGINE_MATCH_FAILED";

	// 22.A non implied business step without an impl event, is not allowed.
	static public final String BEER1222E = "BEER_VALID_BUSINESS_STEP_EMPTY";

	// 23.There is one or more variant event, without a base event.
	static public final String BEER1223E = "BEER_ENTRY_STEP_VARIANT_EVENT_ERROR";

	// 24.There is more than one variance to an event
	static public final String BEER1224E = "BEER_ENTRY_STEP_EVENT_VARIANTS_ERROR";

	// 25.An event in the step does not reference to an existing base event.
	static public final String BEER1225E = "BEER_BASE_EVENT_NOT_FOUND";

	// 26.The event is a variant of another event embedded in the business
	// process which is also a variant.
	static public final String BEER1226E = "BEER_VARIANT_EVENT_ERROR";

	// 27.A non implied rule step without an impl rule, is not allowed.
	static public final String BEER1227E = "BEER_VALID_RULE_STEP_EMPTY";

	// 28.Distinguish validation exception type
	static public final String BEER1228S = "BEER_VALID_EXCEPTION";

	// 29.At least one rule steps reference an event which is not included in
	// event steps.
	static public final String BEER1229E = "BEER_VALID_PROCESS_MISSING_EVENT";

	// 30.Compatible RSR container not found
	static public final String BEER1230E = "BEER_POLICY_NOT_IN_EVENT_FLOW";

	// 31.Failed to get RSRContainer from Event Flow Bundle
	static public final String BEER1231E = "BEER_POLICY_NOT_IN_THIS_EVENT_FLOW";

	// 32.One or more event within a business process lacks a stream id
	static public final String BEER1232E = "BEER_VALID_PROCESS_STEP_NO_STREAM_ID";

	// 33.One or more events within a business process include more than one
	// stream id
	static public final String BEER1233E = "BEER_VALID_PROCESS_STEP_MULTI_STREAM_ID";

	// 34.Rule includes a stream id that is not found in the reference set for
	// the rule
	static public final String BEER1234E = "BEER_GENERATED_RULE_STREAM_ID";

	// 35.Business Process includes a stream id that is not found in the
	// reference set for the rule
	static public final String BEER1235E = "BEER_GENERATED_PROCESS_STREAM_ID";

	// 36.One or more events within a business process lacks a context id
	static public final String BEER1236E = "BEER_VALID_PROCESS_NO_CONTEXT_ID";

	// 37.One or more events within a business process include more than one
	// context id
	static public final String BEER1237E = "BEER_VALID_PROCESS_MULTI_CONTEXT_ID";

	// 38.Rule includes a stream id field associated with a class that doesnt
	// match the stream id class
	static public final String BEER1238E = "BEER_RULE_STREAM_ID_TYPE_MISMATCH";

	// 39.Failed to get Sub Flow action reference, entry step failed.
	static public final String BEER1239E = "BEER_SUBFLOW_ENTRY_STEP_ERROR";

	// 40.Failed to get Sub Flow action reference, exit step failed
	static public final String BEER1240E = "BEER_SUBFLOW_EXIT_STEP_ERROR";

	// 41.Failed to get Event Bundle reference for event of sub process
	static public final String BEER1241E = "BEER_SUBFLOW_EVENT_ERROR";

	// 42.You cannot specify a sub flow object to be itself
	static public final String BEER1242S = "BEER_SUBFLOW_RECURSIVE_ERROR";

	// 43.Failed to get Event Bundle reference for event of the exit step
	// element.
	static public final String BEER1243S = "BEER_RULE_EVENT_REFERENCE_ERROR";

	// 44.The event is a variant of another event embedded in the rule
	// which is also a variant.
	static public final String BEER1244S = "BEER_RULE_VARIANT_EVENT_ERROR";

	// 45.Stream scope property does not match stream scope property of Event
	// Bundle referenced or any of the reference scopes in Event Flow.
	static public final String BEER1245S = "BEER_STREAM_ID_SCOPE_ERROR";

	// 46.Ref class scope property does not match ref class scope property of any
	// of the reference scopes in Event Flow.
	static public final String BEER1246E = "BEER_REF_CLASS_SCOPE_ERROR";

	// 47.spelling mistakes on name of Constructor parameters in Fields in Event
	// Bundles
	static public final String BEER1247W = "BEER_VALID_FIELD_CONSTRUCTORS";

	// 48.Insufficient necessary actions in Event Bundle since
	// There are configurations for QDO queues for this Event Bundle.
	static public final String BEER1248W = "BEER_VALID_MISSING_ACTIONS";

	// 49.There are some actions with base action asset type missing in the
	// Event Bundle
	static public final String BEER1249S = "BEER_BASE_ACTION_MISSING";

	// 50.Missing mandatory parameter of the action that is specified as in the
	// predefined action of Action Library and Export Bundle.
	static public final String BEER1250W = "BEER_ACTION_PARAM_MISSING";

	// 51.Invalid parameter reference of an action consists of parameters with
	// names in the parameter list however none of which that is specified as in
	// the predefined action of Action Library and Export Bundle.
	static public final String BEER1251E = "BEER_ACTION_PARAM_UNKNOWN";

	// 52.Invalid reference to a field in an Object Group used by
	// intermediate object.
	static public final String BEER1252E = "BEER_INTERMEDIATE_OBJECT_GROUP_ERROR";

	// 53.There are circular references found in Event Bundle and Event Object.
	static public final String BEER1253S = "BEER_VALID_CIRCULAR_REFERENCE";

	// 54.Filter has a missing expression
	static public final String BEER1254S = "BEER_FILTER_MISSING_EXPRESSION_ERROR";

	// 55.After a scan all the Filters for references to Event Bundles, the
	// reference was not found in the set of events specified for the Event
	// Flow this Filter is part of
	static public final String BEER1255W = "BEER_FILTER_REFERENCE_ERROR";

	// 56.Invalid item.version in ItemInformation of Composite Asset. It should
	// be saved as a auto-incremental number.
	static public final String BEER1256W = "BEER_VERSION_PARSE_FAILURE";

	// 57.Invalid item.createdOn in ItemInformation of Composite Asset. It should
	// be saved as yyyy-MM-ddTHH:mm:ssZ.
	static public final String BEER1257W = "BEER_CREATION_TIME_PARSE_FAILURE";

	// 58.Invalid item.modifiedOn in ItemInformation of Composite Asset. It
	// should be saved as yyyy-MM-ddTHH:mm:ssZ.
	static public final String BEER1258W = "BEER_MOD_TIME_PARSE_FAILURE";

	// 59.Invalid item.itemType in ItemInformation of Composite Asset. It should
	// be saved according to the asset type attribute, i.e.
	// AsUtilities.BEER_ASSET_TYPES[type].
	static public final String BEER1259W = "BEER_ASSET_TYPE_PARSE_FAILURE";

	// 60.Invalid item.createdOn in ItemInformation of Composite Asset. It should
	// be saved as yyyy-MM-ddTHH:mm:ssZ.
	static public final String BEER1260E = "BEER_ASSET_CREATION_TIME_PARSE_ERROR";

	// 61.Invalid item.modifiedOn in ItemInformation of Composite Asset. It
	// should be saved as yyyy-MM-ddTHH:mm:ssZ.
	static public final String BEER1261E = "BEER_ASSET_MOD_TIME_PARSE_ERROR";

	// 62.Unable to connect successfully to the repository
	static public final String BEER1262I = "BEER_LOGIN_ERROR";

	// 63.There was an error getting an asset list from the repository
	static public final String BEER1263E = "BEER_ASSET_LIST_RETRIEVE_ERROR";

	// 64.Attempt to label an asset with an empty label name
	static public final String BEER1264E = "BEER_LABEL_NULL_ERROR";

	// 65.Attempt to revert to an empty label name
	static public final String BEER1265E = "BEER_CHECKPOINT_NULL_ERROR";

	// 66.Failure to retrieve the content of an asset from the repository
	static public final String BEER1266E = "BEER_CONTENT_LOAD_ERROR";

	// 67.Failure to update the passed in asset in the repository
	static public final String BEER1267E = "BEER_CONTENT_UPDATE_ERROR";

	// 68.Failed to reauthenticate the user after the repository refreshed
	static public final String BEER1268E = "BEER_USER_REAUTHENTICATE_ERROR";

	// 69.Repository returned empty name for an object
	static public final String BEER1269E = "BEER_REP_OBJECT_NAME_ERROR";

	// 70.An object in the repository with the same name and object type exists.
	static public final String BEER1270E = "BEER_REP_OBJECT_DUPLICATE_ERROR";

	// 71.Failed adding an asset into the repository.
	static public final String BEER1271E = "BEER_ASSET_ADD_ERROR";

	// 72.The target asset must also be checked out as well.
	static public final String BEER1272E = "BEER_OBJECT_NOT_CHECKED_OUT_ERROR";

	// 73.The asset is already locked by another user
	static public final String BEER1273E = "BEER_OBJECT_ALREADY_LOCKED_ERROR";

	// 74.Error occurs when checking in the asset.
	static public final String BEER1274E = "BEER_ASSET_CHECK_IN_ERROR";

	// 75.Object for the matching GUID does not exist
	static public final String BEER1275E = "BEER_OBJECT_DOES_NOT_EXIST_ERROR";

	// 76.Error occurs when unchecking out the asset.
	static public final String BEER1276E = "BEER_ASSET_UNCHECKOUT_ERROR";

	// 77.Checkout operation to check action to Event is not supported.
	static public final String BEER1277E = "BEER_CHECKOUT_UNSUPPORTED_ERROR";

	// 78.This object is locked by another user
	static public final String BEER1278E = "BEER_OBJECT_LOCKED_ERROR";

	// 79.Error occurs when checking out the asset.
	static public final String BEER1279E = "BEER_ASSET_CHECKOUT_ERROR";

	// 80.Unexpected error happened with a general description
	static public final String BEER1280E = "BEER_UNEXPECTED_ERROR";

	// 81.Unable to get the asset from repository.
	static public final String BEER1281E = "BEER_ASSET_RETRIEVE_ERROR";

	// 82.User has not been authenticated yet
	static public final String BEER1282E = "BEER_USER_NOT_AUTHENTICATED_ERROR";

	// 83.User does not have the proper authority to load the object
	static public final String BEER1283E = "BEER_OBJECT_LOAD_AUTH_ERROR";

	// 84.Error occurs when loading the object
	static public final String BEER1284E = "BEER_OBJECT_LOAD_ERROR";

	// 85.Configuration for repository host
	static public final String BEER1285I = "BEER_REPOSITORY_HOST_NAME";

	// 86.Configuration for repository port
	static public final String BEER1286I = "BEER_REPOSITORY_PORT";

	// 87.Return default port if no port is specified
	static public final String BEER1287I = "BEER_REPOSITORY_PORT_DEFAULT";

	// 88.Configuration for repository instance
	static public final String BEER1288I = "BEER_REPOSITORY_INSTANCE";

	// 89.Configuration for repository class
	static public final String BEER1289I = "BEER_REPOSITORY_CLASS";

	// 90.Configuration for repository username
	static public final String BEER1290I = "BEER_REPOSITORY_USERNAME";

	// 91.Configuration for repository checkpoint
	static public final String BEER1291I = "BEER_REPOSITORY_CHECKPOINT";

	// 92.The chart contains a referral to the name of a non-existent object
	static public final String BEER1292E = "BEER_CHART_REF_ATTR_ERROR";

	// 93.Failed to create row in the chart.
	static public final String BEER1293E = "BEER_CHART_ROW_CREATE_ERROR";

	// 94.error occured when checking in subasset for composite asset
	static public final String BEER1294E = "BEER_SUBCONTAINER_CHECK_IN_ERROR";

	// 95.error occured when checking out subasset for composite asset
	static public final String BEER1295E = "BEER_SUBCONTAINER_CHECKOUT_ERROR";

	// 96.error occured when unchecking out subasset for composite asset
	static public final String BEER1296E = "BEER_SUBCONTAINER_UNCHECKOUT_ERROR";

	// 97.Invalid integer value for report reportStartDelay
	static public final String BEER1297W = "BEER_REPORT_START_DELAY_PARSE_FAILED";

	// 98.Invalid date value for report reportStartDate
	static public final String BEER1298W = "BEER_REPORT_START_DATE_PARSE_FAILED";

	// 99.Invalid integer value for report reportEndDelay
	static public final String BEER1299W = "BEER_REPORT_END_DELAY_PARSE_FAILED";

	// 100.Invalid date value for report reportEndDate
	static public final String BEER1300W = "BEER_REPORT_END_DATE_PARSE_FAILED";

	// 101.Invalid integer value for report reportIncrementDelay
	static public final String BEER1301W = "BEER_REPORT_INCREMENT_DELAY_PARSE_FAILED";

	// 102.The business process has duplicate event specified
	static public final String BEER1302E = "BEER_VALID_PROCESS_DUPLICATE_EVENT";

	// 103.The business process has duplicate rule specified
	static public final String BEER1303E = "BEER_VALID_PROCESS_DUPLICATE_RULE";

	// 104.The referred object has the word "UNDEFINED" in the Event
	// Flow/Exported Bundle
	static public final String BEER1304E = "BEER_REFERENCE_TYPE_UNDEFINED_ERROR";

	// 105.Intermediate object has a reference to a value object with multiple
	// stream ids
	static public final String BEER1305E = "BEER_MULTIPLE_STREAM_ID_ERROR";

	// 106.Rule references event that does not exist
	static public final String BEER1306E = "BEER_RULE_EVENT_ERROR";

	// 107.Rule includes a reference a field that causes infinite recursion
	static public final String BEER1307E = "BEER_RULE_EVENT_RECURSIVE_ERROR";

	// 108.Unable to parse QDO poolLimit attribute.
	static public final String BEER1308E = "BEER_POOL_LIMIT_PARSE_ERROR";

	// 109.Unable to parse RepClass minOccurs attribute.
	static public final String BEER1309E = "BEER_REP_CLASS_MIN_OCCURS_PARSE_ERROR";

	// 110.Unable to parse RepClass maxOccurs attribute.
	static public final String BEER1310E = "BEER_REP_CLASS_MAX_OCCURS_PARSE_ERROR";

	// 111.Invalid JMS queue type encountered.
	static public final String BEER1311E = "BEER_INVALID_JMS_QTYPE_ERROR";

	// 112.Invalid action type encountered.
	static public final String BEER1312E = "BEER_INVALID_ACTION_TYPE_ERROR";

	// 113.Error occurred when processing an action packet.
	static public final String BEER1313W = "BEER_ACTION_PACKET_PROCESS_ERROR";

	// 114.Receive time string value cannot be parsed into timestamp value.
	static public final String BEER1314E = "BEER_RECEIVE_TIME_PARSE_ERROR";

	// 115.Creation time string value cannot be parsed into timestamp value.
	static public final String BEER1315E = "BEER_CREATE_TIME_PARSE_ERROR";

	// 116.Time based action added.
	static public final String BEER1316I = "BEER_TIME_BASED_ACTION_INFO";

	// 117.Expiry time string value cannot be parsed into timestamp value.
	static public final String BEER1317E = "BEER_ASSET_EXPIRY_TIME_PARSE_ERROR";

	// 118.Fire time string value cannot be parsed into timestamp value.
	static public final String BEER1318E = "BEER_ASSET_FIRE_TIME_PARSE_ERROR";

	// 119.Adding time based action/event to the database.
	static public final String BEER1319E = "BEER_TIME_BASED_OBJECT_DB_ERROR";

	// 120.Unable to parse 'at' attribute of Duration.
	static public final String BEER1320E = "BEER_AT_TIME_PARSE_ERROR";

	// 121.Unable to parse any of the delay attributes in Duration
	static public final String BEER1321E = "BEER_DELAY_ATTR_PARSE_ERROR";

	// 122.The specified fire type is not one of "at", "after", or "before".
	static public final String BEER1322E = "BEER_INVALID_FIRE_TYPE_ERROR";

	// 123.Function takes one or more arguments but none were supplied
	static public final String BEER1323E = "BEER_AS_EXP_MISSING_FUNCTION_ERROR";

	// 124.Complex operator missing operand
	static public final String BEER1324E = "BEER_AS_EXP_MISSING_OPERAND_ERROR";

	// 125.Function has fewer args than it requires
	static public final String BEER1325E = "BEER_AS_EXP_INCOMPLETE_FUNCTION_ERROR";

	// 126.Error occured when trying to retrieve Asset List for Metadata
	// Iterator.
	static public final String BEER1326E = "BEER_META_OBJ_ITERATOR_RETRIEVE_ERROR";

	// 127.Meta Object Iterator Object Type error
	static public final String BEER1327E = "BEER_META_OBJ_ITERATOR_OBJECT_TYPE_ERROR";

	// 128.Invalid Asset XML serialization. Object List tag is missing.
	static public final String BEER1328E = "BEER_OBJECT_LIST_XML_TAG_MISSING_ERROR";

	// 129.Invalid Asset XML serialization. Object List Def Class tag is missing.
	static public final String BEER1329E = "BEER_OBJECT_LIST_DEF_CLASS_NOT_SET_ERROR";

	// 130.An object list without any children.
	static public final String BEER1330W = "BEER_OBJECT_LIST_EMPTY_CHILD_LIST_ERROR";

	// 131.The object list should only contain RecClass object children.
	static public final String BEER1331E = "BEER_OBJECT_LIST_OBJECTS_NOT_SUPPORTED_ERROR";

	// 132.TimeBased Rule fires,
	static public final String BEER1332I = "BEER_TIME_BASED_EVENT_INFO";

	// 133.Exception occurred when decrypting an encrpted attribute
	static public final String BEER1333W = "BEER_XML_UTILS_ATTRIBUTE_DECRYPT_FAILED";

	// 134.Exception occurred when decrypting an encrpted text element
	static public final String BEER1334W = "BEER_XML_UTILS_TEXT_DECRYPT_FAILED";

	// 135.Error occured when converting element content to XML strength.
	static public final String BEER1335E = "BEER_XML_UTILS_CREATE_XML_STRING_ERROR";

	// 136.Error occured when the mapped group is in read-only mode
	static public final String BEER1336E = "BEER_MAPPED_GROUP_ITERATOR_REMOVE_ERROR";

	// 137.Error occured when the mapped name is in read-only mode
	static public final String BEER1337E = "BEER_MAPPED_NAME_ITERATOR_REMOVE_ERROR";

	// 138.Simple resource: invalid category of units for time duration
	static public final String BEER1338E = "BEER_DURATION_BAD_UNIT";

	// 139.Service only allowed as a participant on a rule
	static public final String BEER1339E = "BEER_ACTION_IN_EVENT";

	// 140.Service must always have an event attached.
	static public final String BEER1340E = "BEER_VALID_RULE_ACTION";

	// 141.Generated rules may NOT contain any accumualte or generate conditions
	static public final String BEER1341E = "BEER_VALID_RULE_OTHERWISE_FILTER";

	// 142.Generated rules may NOT contain any if-then-else nesting in the then
	// clause
	static public final String BEER1342E = "BEER_VALID_RULE_OTHERWISE_BLOCK";

	// 143.Actions in event rules must always be WBEDefault services
	static public final String BEER1343E = "BEER_VALID_RULE_ACTION_DEFAULT";

	// 144.Null Validation failed
	static public final String BEER1344S = "BEER_NULL_VALIDATION_FAILED";

	// 145.The bundle contains a duplicate of a another asset within the bundle
	static public final String BEER1345W = "BEER_VALID_ASSET_DUPLICATE";

	// 146.All fields must have a non-null type specified
	static public final String BEER1346E = "BEER_VALID_FIELDS";

	// 147.A fieldtype of objectList may only contain an attribute of type
	// "objectGroup"
	static public final String BEER1347E = "BEER_VALID_FIELDCONTAINER_FIELDTYPE";

	// 148.The Event reference has multiple stream id scopes
	static public final String BEER1348E = "BEER_VALID_CLASS_MAPPED_SCOPE";

	// 149.The Filter references either multiple Constructor class objects or a
	// mix of both Constructor class objects and other objects.
	static public final String BEER1349W = "BEER_VALID_CLASS_NOT_CONSTRUCTED";

	// 150.The string has more localized values than are shown
	static public final String BEER1350W = "BEER_MORE_LOCALES_THAN_SHOWN_WARNING";

	// 151.Explicitly referenced expired StreamContainer from Rule
	static public final String BEER1351E = "BEER_EXP_STREAM_RULE_ERROR";

	// 152.The ID of the complex expressions don't match
	static public final String BEER1352E = "BEER_COMPLEX_EXP_STREAM_ID_ERROR";

	// 153.Complex operators are not allowed in Rules
	static public final String BEER1353E = "BEER_EXP_IN_EVENT";

	// 154.This defines dropped expression in failed rule
	static public final String BEER1354E = "BEER_EXP_RULE";

	// 155.Repository Class instance could not be parsed to a String form.
	static public final String BEER1355E = "BEER_REP_CLASS_INSTANCE_DOC_ERROR";

	// 156.error occurred when parsing a corresponding action packet
	static public final String BEER1356E = "BEER_ACTION_PACKET_PARSE_ERROR";

	// 157.error occurred when converting action packet from BOM to XML
	// document
	static public final String BEER1357W = "BEER_ACTION_PACKET_CONVERSION_FAILED";

	// 158.error occurr when parsing corresponding event packet from BOM to XML
	// format.
	static public final String BEER1358E = "BEER_EVENT_PACKET_PARSE_ERROR";

	// 159.Unable to clone object with packet payload xml message.
	static public final String BEER1359E = "BEER_PACKET_CLONE_FAILED_ERROR";

	// 160.Unable to clone object with packet payload xml message after
	// encryption.
	static public final String BEER1360E = "BEER_MESSAGE_PACKET_CLONE_FAILED_ERROR";

	// 161.Invalid JMS queue type encountered: only maintain extern event queue
	// and action queue, rule packets are not processes.
	static public final String BEER1361E = "BEER_INVALID_QUEUE_TYPE_ERROR";

	// 162.Unable to determine type of packet payload
	static public final String BEER1362E = "BEER_PACKET_TYPE_ERROR";

	// 163.Unable to determine format of packet payload
	static public final String BEER1363E = "BEER_PACKET_FORMAT_ERROR";

	// 164.Invalid packet bundle version
	static public final String BEER1364E = "BEER_PACKET_BUNDLE_VERSION_ERROR";

	// 165.Invalid packet version
	static public final String BEER1365E = "BEER_VERSION_FORMAT_ERROR";

	// 166.Incorrect packet 'xsi:schemaLocation' date value'
	static public final String BEER1366E = "BEER_DATE_FORMAT_ERROR";

	// 167.Unable to parse event bundle from payload
	static public final String BEER1367E = "BEER_EVENT_BUNDLE_PARSE_ERROR";

	// 168.Could not parse Action Bundle from payload
	static public final String BEER1368E = "BEER_ACTION_BUNDLE_PARSE_ERROR";

	// 169.Could not parse Event bundle from payload
	static public final String BEER1369E = "BEER_EVENT_PARSE_ERROR";

	// 170.Could not parse Event from stream
	static public final String BEER1370E = "BEER_EVENT_STREAM_PARSE_ERROR";

	// 171.Unable to parse date/time attribute value in event document
	static public final String BEER1371E = "BEER_PACKET_DATE_TIME_PARSE_ERROR";

	// 172.Unable to parse non-string field value in event document
	static public final String BEER1372E = "BEER_NON_STRING_FIELD_PARSE_ERROR";

	// 173.Error occured when notifying the update to the subasset
	static public final String BEER1373E = "BEER_SUBCONTAINER_NOTIFY_UPDATE_ERROR";

	// 174.Attempt to set the context to a checkpoint with an Invalid label.
	static public final String BEER1374E = "BEER_CANNOT_REVERT_TO_INVALID_LABEL";

	// 175.Attempt to label an empty repository with a non-empty label name
	static public final String BEER1375E = "BEER_CANT_LABEL_EMPTY_REPOS";

	// 176.Unable to read latest version of configuration bundle
	static public final String BEER1376E = "BEER_UNABLE_TO_READ_LATEST_VERSION";

	// 177.Bundle asset signature must be unique
	static public final String BEER1377E = "BEER_VALID_BUNDLE_DUPLICATE";

	// 178.Rule must contain a rule object name
	static public final String BEER1378E = "BEER_VALID_RULE_DUPLICATE";

	// 179.The filter references either multiple ConstructedSequenceIdName class
	// objects or a mix of both ConstructedSequenceIdName class objects and
	// other objects
	static public final String BEER1379W = "BEER_VALID_FILTER_CSIO_NOT_CONSTRUCTED";

	// 180.The rule's trigger pattern does not match either a filter or an object
	// name referenced in the rule's first 'then' clause
	static public final String BEER1380W = "BEER_VALID_FILTER_CSIO_NO_RULE";

	// 181.All service must have an AsActionObject as one of the participants.
	static public final String BEER1381E = "BEER_VALID_ACTIONOBJECT_DEFINITION";

	// 182.ConstructorObjects can only be in scope of one constructor
	static public final String BEER1382E = "BEER_VALID_EVENTOBJECT_CONSTRUCTOR_CLASS_SCOPE";

	// A ConstructorObject references a ConstructorClassObject that holds a
	// reference to the ConstructorObject
	static public final String BEER1383E = "BEER_VALID_EVENTOBJECT_CONSTRUCTOR_CLASS_REFERENCE";

	// All constructors must be a ConstructorObject
	static public final String BEER1384E = "BEER_VALID_EVENTOBJECT_CONSTRUCTOR";

	// JMSQueue Source Url is missing.
	static public final String BEER1385E = "BEER_VALID_SOURCE_URL";

	// JMSQueue Source username is missing.
	static public final String BEER1386E = "BEER_VALID_SOURCE_USERNAME";

	// The source file is empty.
	static public final String BEER1387W = "BEER_VALID_FILE_EMPTY";

	// JMSQueue Source jndi path is missing.
	static public final String BEER1388W = "BEER_VALID_SOURCE_JNDIPATH";

	// At least one connection config must be supplied in the BlockReport's
	// adapter.
	static public final String BEER1389E = "BEER_VALID_CONNECT_CONFIG";

	// 189.The verbalization of an action references a guid not found in the
	// bundle
	static public final String BEER1390E = "BEER_RULE_PARAM_MISSING";

	// 190.The verbalization of an action has an unknown term in the template
	static public final String BEER1391W = "BEER_RULE_PARAM_UNKNOWN";

	// 191.A rule cannot have only have if-then-else statement
	static public final String BEER1392S = "BEER_VALID_THEN_CLAUSE_INCOMPLETE";

	// 192.Error for duplicate verbalization of an event
	static public final String BEER1393E = "BEER_VALID_DUPLICATE_VERBALIZATION";

	// 193.Two objects have the same verbalization
	static public final String BEER1394W = "BEER_VALID_SAME_VERBALIZATION";

	// 194.Name attributes in the field-groups must go with a parameter in the
	// rule template that describes the field to be referenced.
	static public final String BEER1395E = "BEER_VALID_NAME_CHARACTER";

	// 195.Data is found in one of the fields when the index file is imported.
	// Consistency errors could be found in the form.
	static public final String BEER1396W = "BEER_VALID_HTML_FORM_EVENT";

	// 196.There should be minimum 2 verbalizations.
	static public final String BEER1397W = "BEER_VALID_SAME_FIRE_VERBALIZATION";

	// 197.Conflicting verbalizations are not allowed
	static public final String BEER1398W = "BEER_VALID_DUPLICATE_FIRE_VERBALIZATION";

	// 198.The name of the field is not valid.
	static public final String BEER1399W = "BEER_VALID_FIELD_INVALID_NAME";

	// 199.No conflicting name is allowed in the same level or sub-levels
	static public final String BEER1400E = "BEER_VALID_FIELD_DUPLICATE_NAME";

	// 200.ImportResourceServices can't perform lookup on unique field
	static public final String BEER1401E = "BEER_VALID_ACCUMULATING_ARRAY";

	// 201.Auto-Generated Rule Action must have an AsExportGroup as one of the
	// participants.
	static public final String BEER1402E = "BEER_VALID_CBE_PACKET";

	// 202.Repos Object fault if pooledLimit is 0
	static public final String BEER1403E = "BEER_VALID_SOURCE_POOLED_LIMIT";

	// 203.Valid JMS packet but unable to be parsed as a CommonBaseEvent
	static public final String BEER1404E = "BEER_VALID_TEXT_UNPARSABLE";

	// 204.Missing Import Bundle asset as source of Import Resource Service.
	static public final String BEER1405E = "BEER_VALID_SOURCE_JRULES";

	// 205.Rule must reference StreamContainer
	static public final String BEER1406E = "BEER_VALID_RULE_STREAM_CONTAINER";

	// 206.Rule directly references the usage of the JRules event block.
	static public final String BEER1407W = "BEER_VALID_JRULES_IN";

	// 207.Event directly references the usage of the JRules event block.
	static public final String BEER1408W = "BEER_VALID_JRULES_OUT";

	// 208.Source authentication credentials are missing
	static public final String BEER1409E = "BEER_VALID_SOURCE_AUTH_CREDENTIALS";

	// 209.Source driver name is missing
	static public final String BEER1410E = "BEER_VALID_SOURCE_DRIVER_NAME";

	// 210.Integer value is not valid
	static public final String BEER1411E = "BEER_INVALID_INTEGER_VALUE";

	// 211.Constant does not have a value
	static public final String BEER1412E = "BEER_CONSTANT_VALUE";

	// 212.Constant does not have an associated method
	static public final String BEER1413E = "BEER_CONSTANT_METHOD";

	// 213.Every event (except the first) in a business process.must have a
	// stream id that was generated by an event prior to the event in the
	// business process.
	static public final String BEER1414E = "BEER_VALID_PROCESS_STEP_NOT_GENERATED_STREAM_ID";

	// 214.Every event in a business process that includes a stream id must
	// return the stream id with the same type defined for the event.
	static public final String BEER1415E = "BEER_VALID_PROCESS_STEP_STREAM_ID_TYPE";

	// 215.There is a <genEvent> element in a Rule with a contextId that doesn't
	// match the contextId of an event.
	static public final String BEER1416E = "BEER_STEP_NO_EVENT_FOR_CONTEXT_ID";

	// 216.An event has a contextId that doesn't match the contextId of a
	// <genEvent> element in any Rule included in the business process.
	static public final String BEER1417E = "BEER_STEP_NO_CONTEXT_ID_FOR_EVENT";

	// 217.The event doesn't fire a rule because the condition in the event
	// never becomes true after the execution of the action factory.
	static public final String BEER1418E = "BEER_RULE_NO_STREAM";

	// 218.No rule fired because rules exist for other event types.
	static public final String BEER1419W = "BEER_VALID_PROCESS_NO_RULES";

	// 219.There is a timedEvent element in a Rule with a contextId that is not
	// in an event in the business process
	static public final String BEER1420E = "BEER_VALID_PROCESS_TIMED_EVENT_EXIT";

	// 220.There is an exitEvent element in a rule with an action that is not in
	// any rule in the business process
	static public final String BEER1421E = "BEER_VALID_PROCESS_TIMED_ACTION_EXIT_EVENT";

	// 221.There is an exitEvent element in a rule with a contextId that doesn't
	// match a fireEvent element of the rule
	static public final String BEER1422E = "BEER_VALID_PROCESS_TIMED_ACTION_EXIT";

	// 222.There is an exitEvent element in a rule with an actionId that is not
	// in any rule in the business process
	static public final String BEER1423E = "BEER_VALID_PROCESS_RESULT_ACTION_EXIT_EVENT";

	// 223.There is an exitEvent element in a rule containing an action
	// invocation with a contextId that doesn't match a fireEvent element of the
	// rule
	static public final String BEER1424E = "BEER_VALID_PROCESS_RESULT_ACTION_EXIT";

	// 224.There is an exitEvent element in a rule with an actionId that is not
	// in the rule
	static public final String BEER1425E = "BEER_VALID_PROCESS_SYNTHETIC_ACTION_EXIT_EVENT";

	// 225.A GUID may NOT be defined multiples times, either
	// in the object's own bundle or in the reference set
	static public final String BEER1426W = "BEER_VALID_FIELD_MULTIPLE_DEFINITIONS_W";

	// 226.All the key fields must be specified as part of the group in which
	// they are defined(this could be a complete group specification or a
	// subgroup)
	static public final String BEER1427W = "BEER_VALID_FIELD_GROUP_MISSING_KEY_W";

	// 227.All the non-Key fields must be specified as part of the group in which
	// they are defined(this could be a complete group specification or a
	// subgroup)
	static public final String BEER1428W = "BEER_VALID_FIELD_GROUP_MISSING_NON_KEY_W";

	// 228.Recursive field types are not supported
	static public final String BEER1429W = "BEER_VALID_FIELD_CYCLIC_DEPENDENCY_W";

	// 229.A field group is referenced multiple times
	static public final String BEER1430W = "BEER_VALID_FIELD_GROUP_MULTIPLE_REFERENCES_W";

	// 230.Warning to check if the subtext matches the context
	static public final String BEER1431W = "BEER_VALID_VERBALIZATION_SUBTEXT";

	// 231.Verbalization is referencing a term not defined
	static public final String BEER1432E = "BEER_VERBALIZATION_PARAM_UNKNOWN";

	// 232.Verbalization does not have proper syntax
	static public final String BEER1433E = "BEER_VERBALIZATION_SYNTAX";

	// 233.There are unresolved parameters in the verbalization
	static public final String BEER1434E = "BEER_VERBALIZATION_PARAM_MISSING";
}
