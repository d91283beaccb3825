package com.ibm.wbe.model;

import com.ibm.wbe.common.AsException;
import com.ibm.wbe.common.GUID;
import com.ibm.wbe.ffdc.FFDC;
import com.ibm.wbe.logger.Log;

import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.Locale;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * AsProject is a container for assets, but is used to hold properties
 * which describe for example the author and organization.  Each project has 
 * exactly one sub-container.
 */
public class AsProject extends AsAssetContainer
{
   /**
    * Message keys such as BEER_SUBCONTAINER_CHECK_IN_ERROR are resolved through this logger's
    * resource bundle.
    */
   private static final Logger m_logger = Logger.getLogger(AsProject.class.getName(), "com.ibm.wbe.model.messages");

   private boolean m_bIsModified = false;

   private AsProperties m_properties = null;

   /** 
    * The sub-container holds all the assets created/added by this project.
    * There is a 1-1 relationship between a project and a sub-container.
    */
   protected AsAssetContainer m_repository = null;

   /** Wildcard asset type to return all asset types for this project */
   public static final int ALL_TYPES = -1;

   /**
    * Predefined property names.
    */
   public final static String PROPERTY_AUTHOR = "Author";

   public final static String PROPERTY_ORGANIZATION = "Organization";

   public final static String PROPERTY_REPOSITORY = "Repository";

   /** Certain property names are not constant, but vary according to the object context */

   /** Vary repository type according to type of repository engine */
   public final static String PROPERTY_REPOSITORY_ENGINE_DIRECTOR = "Server";

   public final static String PROPERTY_REPOSITORY_ENGINE_ORACLE = "Oracle";

   /** Repository connection info suffixes */
   public final static String PROPERTY_REPOSITORY_INFO_HOST = "";

   public final static String PROPERTY_REPOSITORY_INFO_INSTANCE = "Instance";

   public final static String PROPERTY_REPOSITORY_INFO_PORT = "Port";

   public final static int MAX_PROPERTY_REPOSITORY = 9;

   public AsProject()
   {
      super();
      initialize();
   }

   /**
    * Construct a new project and load the project with RepObjects
    * from a local Beer file.
    * @param fileName Local file to read objects from.   
    */
   public AsProject(String fileName) throws FileNotFoundException
   {
      super();
      initialize();
      this.load(fileName);
   }

   /**
    * Construct a new project and load the project with RepObjects
    * found in a repository.
    * @see load
    */
   public AsProject(AsAssetContainer repository)
   {
      super();
      initialize();
      // A failed load is not reported by this constructor, because load(AsAssetContainer) returns
      // false instead of throwing.
      this.load(repository);
   }

   private void initialize()
   {
      // initialize runs in every constructor before any load, so a loaded project starts from an
      // empty property set.
      clearModified();
      m_properties = new AsProperties();
      setXmlTag("project");
   }

   /**
    * Returns a copy of this project.
    * @return object
    */
   public Object clone()
   {
      AsProject obj = (AsProject) super.clone();
      obj.m_bIsModified = this.m_bIsModified;
      // The copy gets its own properties, so editing them does not affect the source project.
      obj.m_properties = (AsProperties) this.m_properties.clone();
      return obj;
   }

   /**
    * Clears this project. All properties and all the objects in the project
    * are deleted. The Modified flag is cleared.
    */
   public void clear()
   {
      // The sub-container set by load is kept. Only the description, properties and objects are
      // reset.
      setDescription("");
      m_properties.removeAll();
      m_metaObjects.removeAll();
      // The modified flag is cleared last, so a cleared project reads as unmodified.
      clearModified();
   }

   /**
    * Always assume an AsProject is authenticated
    */
   public boolean isAuthenticated()
   {
      return true;
   }

   /**
    * Get the name associated with this container.
    * @return String 
    */
   public String getInstanceName()
   {
      return "Local_Project";
   }

   /**
    * Internal iterator over the meta objects of this project.
    * @return Iterator 
    */
   protected Iterator internalIterator()
   {
      return m_metaObjects.iterator();
   }

   /**
    * Objects in state 2 never count. Any AsException ends the scan and yields false, even if a
    * later object would have matched.
    */
   boolean hasRepository(RepObject.ENGINE engine)
   {
      try
      {
         Iterator it = m_metaObjects.iterator();
         RepObject asset;
         while (it.hasNext())
         {
            asset = getRepositoryObject((AsAssetMetaObject) it.next());
            if ((asset.getState() != 2) && (asset.isEngine(engine)))
            {
               return true;
            }
         }
      }
      catch (AsException ase)
      {}
      return false;
   }

   /**
    * Get a reference to the sub-container for this object.
    * There is a 1-1 relationship between an object in a container
    * and its sub-container.  
    * @return AsAssetContainer the sub container for this object.
    */
   public AsAssetContainer getRepository()
   {
      return m_repository;
   }

   /**
    * Sets the sub-container associated with an object.
    * @param container The new sub-container for an object
    */
   public void setRepository(AsAssetContainer container)
   {
      m_repository = container;
   }

   /**
    * Checks in an object to its sub-container.
    * @param obj The object to be checked-in
    * @throws AsAuthenticationException authentication with sub container failed
    * @throws AsException there is no sub-container or the check-in failed.
    */
   public void checkIn(RepObject obj) throws AsAuthenticationException, AsException
   {
      // Check-in is only possible through the sub-container; a project with none throws.
      if (m_repository != null)
      {
         m_repository.checkIn(obj);
         return;
      }
      throw new AsException(Log.format(m_logger, "BEER_SUBCONTAINER_CHECK_IN_ERROR"));
   }

   /**
    * Check an object out of the sub-container.
    * @return The object checked out 
    * @param guid Identifier of the object to be checked out
    * @throws AsAuthenticationException authentication with sub container failed
    * @throws AsObjectLockedException the object is already locked by another user in this 
    * container or its sub-container.
    * @throws AsNoSuchObjectException the object to checkout does not exist in the
    * sub-container.
    * @throws AsException unspecified problem with check out, details in exception 
    */
   public RepObject checkOut(GUID guid)
      throws AsAuthenticationException, AsObjectLockedException, AsNoSuchObjectException, AsException
   {
      if (m_repository != null)
      {
         return m_repository.checkOut(guid);
      }
      throw new AsException(Log.format(m_logger, "BEER_SUBCONTAINER_CHECKOUT_ERROR"));
   }

   /**
    * Uncheckout an object from the sub-container.
    * @param guid The object to be unchecked-out.
    * @throws AsAuthenticationException authentication with sub container failed.
    */
   public RepObject unCheckOut(GUID guid) throws AsAuthenticationException, AsException
   {
      if (m_repository != null)
      {
         return m_repository.unCheckOut(guid);
      }
      throw new AsException(Log.format(m_logger, "BEER_SUBCONTAINER_UNCHECKOUT_ERROR"));
   }

   /**
    * Uncheckout an object from the sub-container.
    * @param metaObj The object to be unchecked out.
    * @throws AsAuthenticationException authentication with sub container failed.
    */
   public RepObject unCheckOut(AsAssetMetaObject metaObj) throws AsAuthenticationException, AsException
   {
      if (m_repository != null)
      {
         return m_repository.unCheckOut(metaObj);
      }
      throw new AsException(Log.format(m_logger, "BEER_SUBCONTAINER_UNCHECKOUT_ERROR"));
   }

   /** 
    * Returns a read-only iterator over the meta objects held by this project.
    */
   public Iterator loadXMLAssetList() throws AsException
   {
      // Nothing is read here. It only wraps the current objects in a read-only iterator.
      AsIterator it = new AsIterator(m_metaObjects);
      it.setReadOnly(true);
      return it;
   }

   /**
    * Add all the RepObjects in an object list to this project.
    * @param assetList List of objects to be added
    * @throws AsException an object could not be added
    */
   public void add(AsObjectList assetList) throws AsAuthenticationException, AsException
   {
      Iterator it = assetList.iterator();
      while (it.hasNext())
      {
         this.add((RepObject) it.next());
      }
   }

   /** 
    * Add an object to this project.
    * @param src RepObject to be added to this container.
    * @throws AsException the object has no name
    */
   public void add(RepObject src) throws AsAuthenticationException, AsException
   {
      if (src == null)
      {
         Log.trace(m_logger, "Attempting to add a null RepObject.");
         return;
      }
      AsAssetMetaObject mo;
      // A null object is only traced and ignored, but a null or empty name is an error.
      if ((src.getName() == null) || (src.getName().length() == 0))
      {
         throw new AsException(Log.format(m_logger, "BEER_REP_OBJECT_NAME_ERROR"));
      }
      mo = new AsAssetMetaObject(src);
      m_metaObjects.add(mo);
      // After the new entry is stored, every object that references this GUID picks up its current
      // name. add does not check for an existing entry with the same GUID; use replace to avoid
      // duplicates.
      this.renameReferences(src);
      setModified();
   }

   /**
    * Returns false only when either bundle is null. Otherwise it returns true even if no
    * referenced event was found in this project.
    */
   public boolean addBase(RepBundle oldBundle, RepBundle baseBundle)
      throws AsAuthenticationException, AsNoSuchObjectException, AsObjectLockedException, AsException
   {
      boolean bResult = false;
      if ((oldBundle != null) && (baseBundle != null))
      {
         // The base bundle's engine is read before makeBase and written back after it, so the base
         // keeps its own engine whatever makeBase sets.
         RepObject.ENGINE iEngine = baseBundle.getEngine();
         RepBundle oldBundleClone = (RepBundle) oldBundle.clone();
         oldBundleClone.makeBase(baseBundle);
         baseBundle.setEngine(iEngine);
         makeNameUnique(baseBundle);
         Iterator it = oldBundleClone.iterator();
         while (it.hasNext())
         {
            // References whose GUID does not resolve to an event in this project are skipped
            // silently.
            RepFieldContainer fc1 = this.getEvent(((AsReference) it.next()).getGUID());
            if (fc1 != null)
            {
               RepFieldContainer fc2 = baseBundle.newFieldContainer();
               RepFieldContainer fc3 = (RepFieldContainer) fc1.clone();
               fc3.makeBase(fc2);
               fc2.setEngine(iEngine);
               makeNameUnique(fc2);
               fc2.propagateFields(fc3);
               // Validity is set before the object is added, so the flag is in place when add
               // renames references.
               fc2.setEnabled(this.isValid(fc2, null));
               this.add(fc2);
               baseBundle.add(new AsReference(fc2));
               // The modified clone replaces the original event, so all entries with that GUID are
               // dropped and the clone is added back.
               this.replace(fc3);
               bResult = true;
            }
         }
         baseBundle.setEnabled(this.isValid(baseBundle, null));
         this.add(baseBundle);
         if (oldBundleClone instanceof RepEventBundle)
            ((RepEventBundle) oldBundleClone).setActiveResult(!isOtherActiveResult(baseBundle));
         this.replace(oldBundleClone);
         bResult = true;
      }
      return bResult;
   }

   /**
    * Objects are put straight into m_metaObjects, bypassing add. So there is no name check, no
    * reference renaming and no modified flag. Statuses from fromElement are OR-ed together.
    */
   int load(Element element, String tag1, String tag2, String className)
   {
      int status = 0;
      AsObjectList list = new AsObjectList();
      AsAssetMetaObject mo;
      list.setXmlTag(tag1);
      status |= list.fromElement(element, className);
      Iterator it = list.iterator();
      while (it.hasNext())
      {
         mo = new AsAssetMetaObject((RepObject) it.next());
         m_metaObjects.add(mo);
      }
      return status;
   }

   /**
    * Not supported; always throws UnsupportedOperationException.
    */
   public boolean load()
   {
      throw new UnsupportedOperationException(Log.format(m_logger, "BEER_METHOD_NOT_IMPLEMENTED_ERROR"));
   }

   /**
    * Replace the objects in this project with new objects read from a repository.
    * @param repository A non-null Repository container and database properties.
    * @return True if the load of the project is successful.
    */
   public boolean load(Repository repository)
   {
      // Clearing first is what makes this a replacement, since load(AsAssetContainer) only
      // appends. It also resets the modified flag, though the adds during loading set it again.
      this.clear();
      if (this.load((AsAssetContainer) repository))
      {
         // This key equals makeIndexedName(makeRepositoryName(PROPERTY_REPOSITORY_INFO_HOST), 0):
         // "Repository" + "Server" + "" + "0" gives "RepositoryServer0". Properties are written
         // only after a successful load.
         m_properties.setAt("RepositoryServer" + "0", repository.getIPAddress(), 1);
         m_properties.setAt("RepositoryPort" + "0", Integer.toString(repository.getPort()), 1);
         return true;
      }
      return false;
   }

   /**
    * Replace the objects in this project with new objects read from a repository.
    * @param subcontainer A non-null asset container.
    * @return True if the load of the project is successful.
    */
   public boolean load(AsAssetContainer subcontainer)
   {
      try
      {
         // The sub-container is replaced before anything is read, so loadXMLAssetList and
         // internalIterator below act on the new container. It stays replaced even if loading then
         // fails and false is returned. Objects are appended, not swapped: this method never
         // clears the project, so callers that want a replacement must clear first, as
         // load(Repository) does.
         this.m_repository = subcontainer; // Overwrite the current sub container.
         m_repository.loadXMLAssetList();
         Iterator it = m_repository.internalIterator();
         AsMetaObject mo;
         RepObject ro;
         while (it.hasNext())
         {
            mo = (AsMetaObject) it.next();
            ro = mo.getRepObject();
            if (ro != null)
            {
               // Goes through add, so each object must have a name, existing references to its
               // GUID are renamed, and the project is marked modified. An unnamed object throws
               // AsException, which ends the loop and makes this method return false, with the
               // objects before it already added.
               this.add(ro); // Load into the project itself.
            }
            else
            {
               Log.trace(m_logger, "Failure to instantiate a RepObject from MetaObject. \n", new Object[]
               { mo.toString()});
            }
         }
         return true;
      }
      catch (AsException ase)
      {}
      return false;
   }

   /** 
    * Deletes the selected property.
    * @param name The name of the property to remove
    * @return True if the property was removed, false 
    * if the property was not found.
    */
   public boolean removeProperty(String name)
   {
      // The project is marked modified whether or not the name existed.
      setModified();
      return m_properties.remove(name);
   }

   /** Sets the property value.
    * @param name Name of the property to be modified
    * @param value New value of the property
    */
   public void setProperty(String name, String value)
   {
      m_properties.setAt(name, value);
   }

   /** Returns property value.
    * @param name Property to be retrieved
    * @return String value of the property, null 
    * if does not exist.
    */
   public String getProperty(String name)
   {
      return m_properties.lookup(name);
   }

   /** Returns property value.
    * @param name Property to be retrieved
    * @param defaultValue If the property is not found, 
    * this is returned instead of null.
    * @return String value of the property, or the default value
    */
   public String getProperty(String name, String defaultValue)
   {
      String prop = m_properties.lookup(name);
      return ((prop == null) ? defaultValue : prop);
   }

   /** Deletes the selected indexed property.
    * @param name The name of the property to remove
    * @param iIndex The indexed item to delete
    * @return True if the property was removed, false 
    * if the property was not found.
    */
   public boolean removeIndexedProperty(String name, int iIndex)
   {
      return removeProperty(makeIndexedName(name, iIndex));
   }

   public void setIndexedProperty(String name, int iIndex, String value)
   {
      setProperty(makeIndexedName(name, iIndex), value);
   }

   public String getIndexedProperty(String name, int iIndex)
   {
      return getProperty(makeIndexedName(name, iIndex));
   }

   /**
    * Transforms an indexed item name 
    */
   public static String makeIndexedName(String name, int iIndex)
   {
      // The index is appended with no separator, so ("Author", 3) gives "Author3". Names ending in
      // a digit can collide, since ("A1", 2) and ("A", 12) both give "A12".
      return name + String.valueOf(iIndex);
   }

   /** Builds a specialized repository property name.
    * @param name Info suffix of the property, either PROPERTY_REPOSITORY_INFO_HOST
    * or PROPERTY_REPOSITORY_INFO_PORT 
    * @param serverType Name of the server, 
    * either PROPERTY_REPOSITORY_ENGINE_DIRECTOR or PROPERTY_REPOSITORY_ENGINE_ORACLE
    * @return String name of the property
    */
   public static String makeRepositoryName(String name, String serverType)
   {
      // No separator is inserted. For example, ("Port", "Oracle") gives "RepositoryOraclePort",
      // and the empty host suffix with "Server" gives "RepositoryServer".
      return PROPERTY_REPOSITORY + serverType + name;
   }

   public static String makeRepositoryName(String name)
   {
      return makeRepositoryName(name, PROPERTY_REPOSITORY_ENGINE_DIRECTOR);
   }

   /**
    * Called when a modification is made to an asset.
    * This method may be overriden to provide notification mechanism.
    * @param type Type of modification to object
    * @param obj Object which was modified
    */
   public void objectModified(IModificationNotify.ModificationType type, Object obj)
   {
      setModified();
   }

   /**
    * Called when a modification is made to an asset.
    * This method may be overriden to provide notification mechanism.
    * @param type Type of modification to object
    * @param oldObj Old object which was modified
    * @param newObj Object which was modified
    */
   public void objectModified(IModificationNotify.ModificationType type, Object oldObj, Object newObj)
   {
      setModified();
   }

   /**
    * Set the flag indicating this project has been modified.
    */
   protected void setModified()
   {
      m_bIsModified = true;
   }

   private void clearModified()
   {
      m_bIsModified = false;
   }

   public int fromElement(Element parent)
   {
      super.fromElement(parent);
      int status;
      status = m_properties.fromElement(parent);
      // Each group's objects are appended to those already present. The status of these loads is
      // not part of the returned value, which comes from the properties only.
      load(parent, "sources", "source", "com.ibm.wbe.model.RepSource");
      load(parent, "action-objects", "action-object", "com.ibm.wbe.model.RepAction");
      load(parent, "event-objects", "event-object", "com.ibm.wbe.model.RepEvent");
      load(parent, "classes", "class", "com.ibm.wbe.model.RepClass");
      load(parent, "definitions", "definition", "com.ibm.wbe.model.RepDefinition");
      load(parent, "rules", "rule", "com.ibm.wbe.model.RepRule");
      load(parent, "filters", "filter", "com.ibm.wbe.model.RepFilter");
      load(parent, "named-constants", "named-constant", "com.ibm.wbe.model.RepConstant");
      load(parent, "action-bundles", "action-bundle", "com.ibm.wbe.model.RepActionBundle");
      load(parent, "event-bundles", "event-bundle", "com.ibm.wbe.model.RepEventBundle");
      load(parent, "processes", "process", "com.ibm.wbe.model.RepProcess");
      load(parent, "files", "file", "com.ibm.wbe.model.RepFile");
      load(parent, "charts", "chart", "com.ibm.wbe.model.RepChart");
      load(parent, "chart-clusters", "chart-cluster", "com.ibm.wbe.model.RepChartCluster");
      load(parent, "dashboard-configs", "dashboard-config", "com.ibm.wbe.model.RepDashboardConfig");
      return status;
   }

   public void toElement(Document parent, Element xmlTag)
   {
      super.toElement(parent, xmlTag);
      m_properties.toXml(parent, xmlTag);
      // Each group tag written here must match a group tag read in fromElement, or those objects
      // will not come back when the XML is read.
      dumpRepObjects(parent, xmlTag, 1, "sources");
      dumpRepObjects(parent, xmlTag, 4, "action-objects");
      dumpRepObjects(parent, xmlTag, 3, "event-objects");
      dumpRepObjects(parent, xmlTag, 2, "classes");
      dumpRepObjects(parent, xmlTag, 5, "definitions");
      dumpRepObjects(parent, xmlTag, 7, "filters");
      dumpRepObjects(parent, xmlTag, 6, "rules");
      dumpRepObjects(parent, xmlTag, 8, "named-constants");
      dumpRepObjects(parent, xmlTag, 9, "action-bundles");
      dumpRepObjects(parent, xmlTag, 10, "event-bundles");
      dumpRepObjects(parent, xmlTag, 13, "processes");
      dumpRepObjects(parent, xmlTag, 16, "files");
      dumpRepObjects(parent, xmlTag, 14, "charts");
      dumpRepObjects(parent, xmlTag, 15, "chart-clusters");
      dumpRepObjects(parent, xmlTag, 17, "dashboard-configs");
   }

   /**
    * Remove an object from this project.
    * This removes all entries using the GUID to identify the object.
    * @param guid GUID of object to be removed.
    */
   public void remove(GUID guid)
      throws AsAuthenticationException, AsNoSuchObjectException, AsObjectLockedException, AsException
   {
      m_metaObjects.remove(guid);
   }

   /**
    * Add new objects to this project, replacing an existing copy
    * of the object in the container.
    * @param objectList Object list of objects to replace
    * @throws AsException an object could not be replaced.
    */
   public void replace(AsObjectList objectList)
      throws AsAuthenticationException, AsNoSuchObjectException, AsObjectLockedException, AsException
   {
      Iterator it = objectList.iterator();
      while (it.hasNext())
      {
         replace((RepObject) it.next());
      }
   }

   /**
    * Add new objects to this container, replacing an existing copy
    * of the object.
    * @param object New object to add
    * @throws AsException the object has no name.
    */
   public void replace(RepObject object)
      throws AsAuthenticationException, AsNoSuchObjectException, AsObjectLockedException, AsException
   {
      // Remove and add run under one lock on m_metaObjects. This keeps them together only against
      // other code that also locks m_metaObjects; add and remove called directly do not lock.
      synchronized (m_metaObjects)
      {
         // getGUID is called before anything else, so a null object throws here rather than being
         // ignored as add would. If add then throws for an unnamed object, the old entry is
         // already gone.
         remove(object.getGUID());
         add(object);
      }
   }

   /**
    * Rename all references to objects whose name has changed.
    * 
    * @return boolean True if any objects were modified, false if all were unchanged.
    */
   public boolean renameReferences()
   {
      boolean bReplaced = false;
      RepObject obj;
      Iterator it = this.iterator();
      while (it.hasNext())
      {
         obj = (RepObject) it.next();
         if (renameReferences(obj))
         {
            bReplaced = true;
         }
      }
      return bReplaced;
   }

   /**
    * Rename all references to a specific object.
    * Only references which have the same GUID are candidates to be replaced.
    * This is appropriate to call after the state of one specific object changes.
    * 
    * @param obj The object that was renamed.
    * @return boolean True if any objects were modified, false if the object was unchanged.
    */
   public boolean renameReferences(RepObject obj)
   {
      return replaceReferencedGUID(obj.getGUID(), obj.getGUID(), obj.getName());
   }

   /**
    * Replaces a referenced GUID in all objects of the container that reference it.
    * Deleted objects are skipped unless the reference is only being renamed.
    * @param oldGUID Old reference identifier 
    * @param newGUID New reference identifier
    * @param newName New name of the object
    * @return boolean True if any objects were modified, false if the object was unchanged.
    */
   public boolean replaceReferencedGUID(GUID oldGUID, GUID newGUID, String newName)
   {
      boolean bReplaced = false;
      RepObject obj;
      // renameReferences passes the same GUID twice, which is how a pure rename is told apart from
      // moving references to a new GUID.
      boolean bRenaming = oldGUID.equals(newGUID);
      try
      {
         Iterator i = m_metaObjects.iterator();
         while (i.hasNext())
         {
            obj = getRepositoryObject((AsAssetMetaObject) i.next());
            // When renaming, objects in state 4 are included. When retargeting, they are left alone.
            if ((bRenaming || (obj.getState() != 4)) && obj.isReferenced(oldGUID))
            {
               // OR-ing the result means every referencing object is still visited after the first
               // change.
               bReplaced |= obj.replaceReferencedGUID(oldGUID, newGUID, newName);
            }
         }
      }
      catch (AsException ase)
      {}
      return bReplaced;
   }

   /**
    * Fix references to objects and resources based only on their
    * name and type.
    * If the object pointed to by the GUID is not in the container, replace
    * the reference with the correct GUID of any object of the same name.
    */
   public boolean fixReferencesByName()
   {
      RepObject testObject = null;
      RepObject newObject;
      AsObjectList referenceList;
      AsReference reference;
      Iterator objIt;
      Iterator refIt;
      boolean bChanged = false;
      try
      {
         objIt = m_metaObjects.iterator();
         while (objIt.hasNext())
         {
            testObject = getRepositoryObject((AsAssetMetaObject) objIt.next());
            // enabled and deleted objects are skipped
            if (testObject.isEnabled() || testObject.getState() == 4)
               continue;
            referenceList = new AsObjectList();
            // fetch all references contained by this object
            testObject.getReferenceList(referenceList);
            refIt = referenceList.iterator();
            while (refIt.hasNext())
            {
               reference = (AsReference) refIt.next();
               // A reference is left as is when its GUID resolves in this container, is empty,
               // points to the object itself, or has type 6.
               if ((this.getRepObject(reference.getGUID(), true) != null) // Reference exists in this container
               || (reference.getGUID().isEmpty()) // ignore empty references
               || (reference.getGUID().compareTo(testObject.getGUID()) == 0) // ignore self references
               || (reference.getType() == AsGuidObject.REPOBJECT_TYPE.RULE))
                  continue;
               // We found an undefined reference
               newObject = this.getRepObject(reference.getType(), reference.getName());
               if (newObject != null)
               {
                  testObject.setStateModified();
                  testObject.replaceReferencedGUID(reference.getGUID(), newObject.getGUID());
                  StringBuffer strErrors = new StringBuffer();
                  // Validity is recomputed after each replacement, so the object can become
                  // enabled once its last broken reference is fixed. The error text is not kept.
                  testObject.setEnabled(isValid(testObject, strErrors));
                  bChanged = true;
               }
            }
         }
      }
      catch (AsException e)
      {
         Log.trace(m_logger, e.getMessage());
         FFDC.processException(e, AsProject.class.getName(), "658", this);
      }
      return bChanged;
   }

   public static void main(String[] args)
   {
      AsProject proj;
      try
      {
         proj = new AsProject();
         if (args.length > 0)
         {
            proj.load(args[0]);
         }
         // The cast expects iterator to return an AsMetaObjectIterator, so that nextMetaObject can
         // be used.
         AsMetaObjectIterator mIt = proj.iterator();
         while (mIt.hasNext())
         {
            AsAssetMetaObject metaObj = (AsAssetMetaObject) mIt.nextMetaObject();
            RepObject ro = metaObj.getRepObject();
            AsReference ref = ro.getBaseAsset();
            String baseName = null;
            if (ref != null)
               baseName = ref.getName();
            System.out.println(
               metaObj.getName()
                  + " "
                  + AsGuidObject.toTypeString(metaObj.getType())
                  + " parent "
                  + baseName);
            switch (metaObj.getType())
            {
               case AsGuidObject.REPOBJECT_TYPE.RULE :
                  RepRule repRule = (RepRule) metaObj.getRepObject();
                  break;
               case AsGuidObject.REPOBJECT_TYPE.ACTION_BUNDLE :
                  RepActionBundle actionBundle = (RepActionBundle) metaObj.getRepObject();
                  break;
               case AsGuidObject.REPOBJECT_TYPE.EVENT_BUNDLE :
                  RepEventBundle eventBundle = (RepEventBundle) metaObj.getRepObject();
                  AsObjectList refList2 = eventBundle.getReferenceList();
                  Iterator it2 = refList2.iterator();
                  System.out.println("references: ");
                  while (it2.hasNext())
                  {
                     AsReference r = (AsReference) it2.next();
                     System.out.println("  " + r.getName() + " " + r.getType());
                  }
                  for (it2 = eventBundle.iterator(); it2.hasNext();)
                  {
                     AsObject ro2 = (AsObject) it2.next();
                     System.out.println("  name  " + ro2.getName());
                  }
                  System.out.println("Touchpoint " + eventBundle.getTouchpoint());
                  AsObjectList actionList = proj.getActionsForEvent(metaObj);
                  System.out.println("Event has " + actionList.size() + " actions available.");
                  break;
               case AsGuidObject.REPOBJECT_TYPE.EVENT :
                  RepEvent repEvent = (RepEvent) metaObj.getRepObject();
                  Iterator it = repEvent.fieldIterator();
                  while (it.hasNext())
                  {
                     AsField f = (AsField) it.next();
                     System.out.println("    field " + f.getName());
                  }
                  break;
               case AsGuidObject.REPOBJECT_TYPE.ACTION :
                  RepAction repAction = (RepAction) metaObj.getRepObject();
                  it = repAction.fieldIterator();
                  while (it.hasNext())
                  {
                     AsField f = (AsField) it.next();
                     System.out.println(
                        "    field " + f.getName() + "  type  " + AsField.fieldTypeToString(f.getDataType()));
                  }
                  break;
               case AsGuidObject.REPOBJECT_TYPE.CLASS :
                  RepClass repClass = (RepClass) metaObj.getRepObject();
                  it = repClass.fieldIterator();
                  while (it.hasNext())
                  {
                     AsField f = (AsField) it.next();
                     System.out.println("    field " + f.getName());
                  }
                  break;
               case AsGuidObject.REPOBJECT_TYPE.FILTER :
                  RepFilter repFilter = (RepFilter) metaObj.getRepObject();
                  break;
            }
         }
         System.out.println("Locales:");
         Locale[] locales = proj.getVerbalizationLocales();
         int iLocale = locales.length;
         // Counting down prints the locales in reverse array order, and nothing when the array is
         // empty.
         while (iLocale-- > 0)
         {
            System.out.println(locales[iLocale].toString());
         }
         System.out.println("\nComplex references:");
         AsObjectList complexReferences = proj.getComplexReferences(0.0);
         Iterator it = complexReferences.iterator();
         while (it.hasNext())
         {
            AsComplexReference complexReference = (AsComplexReference) it.next();
            System.out.println(complexReference);
         }
      }
      catch (Exception e)
      {
         FFDC.processException(e, AsProject.class.getName(), "697");
      }
   }
}
