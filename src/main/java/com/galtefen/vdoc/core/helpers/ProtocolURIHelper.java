package com.galtefen.vdoc.core.helpers;

import com.galtefen.commons.utils.ClassUtils;
import com.galtefen.commons.utils.ModuleHelper;
import com.galtefen.commons.utils.ObjectUtils;
import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.core.exceptions.FatalException;
import com.galtefen.vdoc.core.exceptions.UnauthorizedException;
import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.core.protocols.AbstractProtocolUriExtension;
import com.galtefen.vdoc.core.protocols.ExtensionContext;
import com.galtefen.vdoc.core.utils.XMLDescriptor;
import com.galtefen.vdoc.sdk.ModulesFactory;
import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IElement;
import com.galtefen.vdoc.sdk.interfaces.IExtensionContext;
import com.galtefen.vdoc.sdk.structs.ExternalElement;
import com.galtefen.vdoc.sdk.supports.ISecuritySupport;
import com.galtefen.vdp.utils.CollectionUtils;
import com.galtefen.vdp.utils.StringUtils;
import com.galtefen.vdp.utils.XMLUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

/**
 * Helper permettant la resolution des uri protocolaires.
 */
public final class ProtocolURIHelper {

	/** Logger. */
	protected static Log log = LogFactory.getLog(ProtocolURIHelper.class);

	/**
	 * Le mapping Prefix <=> Definition.
	 */
	protected static Map<String, PrefixDefinition> definitions = null;

	/**
	 * Le mapping Classname <=> Definition.
	 */
	protected static Map<String, PrefixDefinition> definitionsByClassName = null;

	/**
	 * Le context de l'appell de la methode {@link ProtocolURIHelper#getResource(String)}.
	 */
	private static ThreadLocal<ExtensionContext> CONTEXT = new ThreadLocal<ExtensionContext>();

	/** Le prefix de base. */
	public static final String RESOURCE = "uri";
	/**
	 * Le prefix de base en mode label.
	 */
	public static final String RESOURCE_LABEL = RESOURCE + "l";

	/** Le separateur entre les prefixes. */
	public static final String SEPARATOR = "/";
	/** Le separateur entre les prefixes sous forme d'expression regulière. */
	public static final String SEPARATOR_REGEX = "(?<!\\\\)/";
	/** Le slash escapé sous forme d'expression regulière. */
	public static final String ESCAPED_SLASH_REGEX = "\\\\/";

	/** Pattern du slash. */
	public static final Pattern SLASH_REGEX_PATTERN = Pattern.compile(SEPARATOR);
	/** Pattern du separateur entre les prefixes. */
	public static final Pattern SEPARATOR_REGEX_PATTERN = Pattern.compile(SEPARATOR_REGEX);
	/** Pattern du slash escapé. */
	public static final Pattern ESCAPED_SLASH_REGEX_PATTERN = Pattern.compile(ESCAPED_SLASH_REGEX);

	/** Le prefix de debut d'un URI protocolaire. */
	public static final String PREFIX = "://";

	/** Le schéma à utiliser : uri://. */
	public static final String SCHEME = RESOURCE + PREFIX;
	/**
	 * Le schéma à utiliser pour les uri via label : uril://.
	 */
	public static final String SCHEME_LABEL = RESOURCE_LABEL + PREFIX;

	static {
		// Runs once at class load. Any failure in refresh is only logged, so the helper can start
		// with empty or partly filled definition maps and every lookup then returns null.
		refresh();
	}

	/**
	 * Liste les extensions.
	 */
	public static void refresh() {
		try {

			// Initialise les variables de classe.
			definitions = new HashMap<String, PrefixDefinition>();
			// This map is written during lookups by getDefinitionByClass, so it is synchronized.
			// The prefix map is only filled inside refresh. Both are replaced before loading, so
			// cached class lookups from an earlier load are dropped.
			definitionsByClassName = Collections.synchronizedMap(new HashMap<String, PrefixDefinition>());

			// Charge le fichier XML de configuration.
			Element rootElement = XMLDescriptor.loadAllDescriptions("protocols", "protocols", null); //$NON-NLS-1$ //$NON-NLS-2$

			// Initialise les extensions.
			initExtensions(rootElement);

		} catch (Exception e) {
			log.error(e);
		}
	}

	/**
	 * Initialise toutes les extensions depuis un element xml. L'element doit correspondre à la
	 * racine 'protocols'.
	 * 
	 * @param protocolsNode
	 */
	private static void initExtensions(Element protocolsNode) {
		try {

			//RECUPERE LA LISTE DES PROTOCOLE.
			Collection<Element> urisElement = CollectionUtils.cast(XMLUtil.selectChildNodes(protocolsNode, RESOURCE), Element.class);

			for (Element uriElement : urisElement) {
				String baseName = uriElement.getAttribute("name");

				//POUR CHAQUE PROTOCOLE
				Collection<Element> extensionsElement = CollectionUtils.cast(XMLUtil.selectChildNodes(uriElement, "extension"), Element.class);
				for (Element extensionElement : extensionsElement) {

					//RECUPE LES INFORMATION
					String className = extensionElement.getAttribute("class"); //$NON-NLS-1$
					String extensionName = extensionElement.getAttribute("name"); //$NON-NLS-1$
					String parentType = extensionElement.getAttribute("parentType"); //$NON-NLS-1$

					if (StringUtils.isEmpty(parentType)) {
						// An extension without parentType takes its parent from the same protocol
						// block, the one named by the enclosing element's name attribute.
						parentType = baseName;
					}

					String parent = extensionElement.getAttribute("parent"); //$NON-NLS-1$
					boolean useContext = StringUtils.equalsIgnoreCase(extensionElement.getAttribute("useContext"), "true"); //$NON-NLS-1$ //$NON-NLS-2$

					//VERIFIE LA PRESENCE DES MODULES REQUIS
					String neededModules = extensionElement.getAttribute("modules"); //$NON-NLS-1$
					boolean addExtension = true;
					if (StringUtils.isNotEmpty(neededModules)) {
						// The list is comma-separated. Only the ends of the whole string are
						// trimmed, so each entry is checked exactly as written between the commas.
						String[] neededModulesArray = neededModules.trim().split(","); //$NON-NLS-1$
						for (int i = 0; i < neededModulesArray.length; i++) {
							// Every listed module must be active. The first inactive one stops the
							// check and skips the extension.
							if (!ModuleHelper.isModuleActive(neededModulesArray[i])) {
								addExtension = false;
								break;
							}
						}
					}

					if (addExtension) {
						try {

							log.info("registering resource extension " + className); //$NON-NLS-1$

							//INSTANCIE LA CLASSE
							AbstractProtocolUriExtension<?, ?> extension = (AbstractProtocolUriExtension<?, ?>) Class.forName(className).newInstance();

							//CREE LA DEFINITION
							PrefixDefinition prefixDefinition = new PrefixDefinition(baseName, extensionName, parentType, parent, extensionElement.getAttribute("webExtension"),
									useContext); //$NON-NLS-1$

							prefixDefinition.setExtension(extension);

							//STOCKE LE CONFIG
							definitions.put(prefixDefinition.getUriPrefix(), prefixDefinition);

							//INFO D'ENREGISTREMENT
							log.info(className + " is registered !"); //$NON-NLS-1$
						} catch (Exception e) {
							// A failure on one extension is logged and the loop goes on with the
							// others.
							log.error("unable to register resource extension " + className + " : " + e.toString()); //$NON-NLS-1$ //$NON-NLS-2$
						}
					} else {
						log.info("Can't registered " + className + " Module is not active : " + neededModules); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
		} catch (Exception e) {
			log.error("unable to register resources extension " + e.toString()); //$NON-NLS-1$
		}
	}

	/**
	 * Recupere un element sdk depuis une uri protocolaire.
	 * 
	 * @param uri
	 * @return
	 */
	public static Object getSdkResource(String uri) {
		try {
			return ModulesFactory.getPortalModule().getElementByProtocolURI(uri);
		} catch (ModuleException e) {
			throw new VDocException(e);
		}
	}

	/**
	 * Recupere une collection d'element sdk depuis des uri protocolaires.
	 * {@link #getSdkResource(String)}
	 * 
	 * @param uris
	 * @return
	 */
	public static List<?> getSdkResources(Collection<String> uris) {

		List<Object> ret = new ArrayList<Object>();

		if (uris == null) {
			return ret;
		}

		for (String uri : uris) {

			Object element = getSdkResource(uri);
			if (element != null) {
				ret.add(element);
			}

		}
		return ret;
	}

	/**
	 * Recupere l'objet pointé par une uri protocolaire. Cette methode n'applique pas les droits de
	 * visibilité.
	 * 
	 * @param uri
	 * @return
	 */
	public static Object getResource(String uri) {
		// Set only when this call creates the thread context. Only the call that created it
		// releases it in finally, so nested resolutions reuse and keep the outer context.
		boolean newContext = false;
		try {

			//SI l'uri est null.
			if (uri == null) {
				return null;
			}

			// Recupere les attributs standards.
			boolean useLabels = false;

			if (isUseLabels(uri)) {
				useLabels = true;
			}

			//Supprime le scheme
			uri = removeScheme(uri);
			// removeScheme returns null for any string that starts with neither scheme, so such
			// URIs resolve to null.
			if (uri == null) {
				return null;
			}

			//Recupere la definition de la propriété
			PrefixDefinition extensionDefinition = findDefinition(uri);
			if (extensionDefinition == null) {
				return null;
			}

			//recupere le context
			ExtensionContext context = getContext();
			if (extensionDefinition.isUseContextRecursively() && context == null) {
				newContext = true;
				context = initializeContext();
			}

			//L'objet a rechercher
			AbstractProtocolUriExtension<?, ?> abstractProtocolUriExtension = extensionDefinition.getExtension();
			String path = uri.substring(extensionDefinition.getUriPrefix().length());
			Object ret = null;
			if (useLabels) {
				//RECUPERATION MODE LABEL
				ret = getObjectByLongSuffix(extensionDefinition, path, context);
			} else {
				//RECUPERATION MODE SHORT
				ret = abstractProtocolUriExtension.getObjectByShortSuffix(path);
			}

			//Ajoute dans le cache si un context existe et utilisation du descripteur depuis l'uri type id.
			if (context != null && ret instanceof BaseDomain && !useLabels) {
				//DETERMINE L'URI BDD
				String protocolUri = ((BaseDomain) ret).getProtocolURI(true);
				// Id-based results are registered under their id URI, so one context hands back
				// the value held for that URI for every lookup of the same object.
				ret = context.getOrAddInCache(ret, protocolUri);
			}
			return ret;

		} catch (Exception e) {
			// Every exception, including those thrown by extensions, reaches callers as
			// FatalException.
			throw new FatalException(e);
		} finally {
			// Si nouveau context
			if (newContext) {
				releaseContext();
			}
		}
	}

	/**
	 * Extrait le prefix d'une uri sans scheme. C'est a dire : 1er prefix {@link #SEPARATOR} + 2eme prefix
	 * {@link #SEPARATOR}.
	 * 
	 * @param uri
	 * @return
	 */
	public static String extractUriPrefix(String uri) {

		// Determine l'index du deuxieme prefixe.
		int index = uri.indexOf('/');
		// Only plain '/' characters count here, escaped or not. "a/b/12" gives "a/b/", while "a/b"
		// has no second slash and gives null. The argument must not be null.
		if (index > -1) {
			index = uri.indexOf('/', index + 1);
			if (index > -1) {
				// retourne le premier et le deuxieme prefixe
				return uri.substring(0, index + 1);
			}
		}

		return null;
	}

	/**
	 * Determine si une uri correspond à une definition connue et que le nom de son type de protocol
	 * correspond à celui attendu.
	 * 
	 * @param uri
	 * @param expectedPrefix
	 * @return
	 */
	public static boolean isMatchingUriWithExpectedPrefix(String uri, String expectedPrefix) {

		// The match is against the definition's second segment (prefix), not its base prefix.
		Validate.notNull(expectedPrefix);

		PrefixDefinition prefixDefinition = null;
		String uriWithoutScheme = removeScheme(uri);
		if (uriWithoutScheme != null) {
			prefixDefinition = findDefinition(uriWithoutScheme);
		}
		return prefixDefinition != null && expectedPrefix.equals(prefixDefinition.getPrefix());
	}

	private static PrefixDefinition findDefinition(String uri) {
		return definitions.get(extractUriPrefix(uri));
	}

	/**
	 * Recupere l'element depuis son URI longue. Via le resolver puis le parent si besoin.
	 * 
	 * @param <T>
	 * @param extensionDefinition
	 * @param path
	 * @param context
	 * @return
	 */
	private static <T, P> T getObjectByLongSuffix(PrefixDefinition extensionDefinition, String path, ExtensionContext context) {

		if (context != null) {

			//Recupere dans le cache.
			T ret = (T) context.getCachedObject(extensionDefinition.getUriPrefixWithScheme(true) + path);
			if (ret != null) {
				return ret;
			}

			//Si mapping forcé. (uri migrées)
			if (context.getCustomMappingPath() != null) {
				// When the custom mapping has an entry for the whole path, that entry replaces the
				// path. Parent resolution and caching below use the replaced path.
				String newPath = context.getCustomMappingPath().get(path);
				if (newPath != null) {
					path = newPath;
				}
			}
		}

		//PATH
		String newPath = path;
		P parent = null;
		PrefixDefinition parentDefinition = extensionDefinition.getParentDefinition();

		if (parentDefinition != null) {

			// Dernier separateur non escapé.
			int separator = -1;
			Matcher matcher = SEPARATOR_REGEX_PATTERN.matcher(path);

			// The loop keeps the last '/' not preceded by a backslash. For "g1/sub\/x" that is
			// index 2, giving parent path "g1" and leaf "sub\/x".
			while (matcher.find()) {
				separator = matcher.start();
			}

			//Si le separator n'est pas trouvé.
			if (separator == -1) {
				// A definition with a parent needs at least one unescaped separator. Without one,
				// the path does not resolve.
				return null;
			}

			String parentPath = path.substring(0, separator);

			//manage hierarchie
			if (parentPath.length() > 0) {
				// Each ancestor level is resolved, and cached, through its own definition. An
				// unresolved ancestor makes the whole path resolve to null.
				parent = ObjectUtils.cast(getObjectByLongSuffix(parentDefinition, path.substring(0, separator), context));
				if (parent == null) {
					return null;
				}
			}

			newPath = path.substring(separator + 1);
		}

		//Replace escaped slash.
		newPath = ESCAPED_SLASH_REGEX_PATTERN.matcher(newPath).replaceAll("/"); //$NON-NLS-1$

		T ret = ObjectUtils.<AbstractProtocolUriExtension<T, P>> cast(extensionDefinition.getExtension()).getObjectByLongSuffix(parent, newPath);

		//Ajoute le resultat dans le cache.
		if (context != null) {
			ret = (T) context.getOrAddInCache(ret, extensionDefinition.getUriPrefixWithScheme(true) + path);
		}

		return ret;
	}

	/**
	 * Recupere l'object pointé par une uri protocolaire.
	 * 
	 * @param context
	 * @param uri
	 * @return
	 */
	public static Object getResource(IContext context, String uri) {
		final Object ret = getResource(uri);
		// Objects that do not implement ISecuritySupport give null here even when resolved. A
		// failed permission check throws rather than returning null.
		if (ret instanceof ISecuritySupport) {
			if (VDocManagers.getSecurityManager().checkPermission((ISecuritySupport) ret, context)) {
				return ret;
			}
			throw new UnauthorizedException("Insufficient privileges to read : " + ret);

		}
		return null;
	}

	/**
	 * Permet de retrouver l'URI d'un objet.
	 * 
	 * @param <T>
	 * @param resource
	 * @param useNames
	 * @return
	 */
	public static <T> String getResourceUri(T resource, boolean useNames) {
		return getResourceUri(resource, useNames, null);
	}

	/**
	 * Permet de retrouver l'URI d'un objet
	 * 
	 * @param <T>
	 * @param resource
	 * @param useNames
	 * @param extensionContext
	 * @return
	 */
	public static <T> String getResourceUri(T resource, boolean useNames, IExtensionContext extensionContext) {

		boolean newContext = false;
		try {

			if (resource == null) {
				return null;
			}

			// Retrouve la definition.
			PrefixDefinition definition = getDefinition(resource);
			if (definition != null) {

				//Context recupere du base domain
				//Permet d'avoir un context persistant entre les recherches.
				ExtensionContext context = null;
				//Conversion du context.
				if (extensionContext != null) {
					// A caller-supplied context is used as given. It must be an ExtensionContext,
					// and it is neither created, attached nor released here.
					context = (ExtensionContext) extensionContext;
				} else {

					if (resource instanceof BaseDomain) {
						// Reusing the context stored on the domain object keeps one cache across
						// successive URI computations for it.
						context = ((BaseDomain) resource).getCacheExtensionContext();
					}

					//Si pas de context.
					if (context == null) {
						context = getContext();
					}

					//Recupere le context si besoin.
					if (definition.isUseContextRecursively() && context == null) {
						newContext = true;
						context = initializeContext();
					}

					//Ajoute le context dans la ref.
					if (context != null && resource instanceof BaseDomain) {
						((BaseDomain) resource).setCacheExtensionContext(context);
					}
				}

				// Appelle le resolver.
				AbstractProtocolUriExtension<T, ?> abstractProtocolUriExtension = ObjectUtils.<AbstractProtocolUriExtension<T, ?>> cast(definition.getExtension());
				if (useNames) {
					String uriByLabel = getObjectLongSuffix(definition, resource, context);
					if (uriByLabel != null) {
						// A cached legacy URI (see getObjectLongSuffix) is already complete and is
						// returned unchanged.
						if (uriByLabel.startsWith(SCHEME)) {
							return uriByLabel;
						}
						return SCHEME_LABEL + definition.getUriPrefix() + uriByLabel;
					}
				}

				// This id form is used when names are not requested or no label suffix could be
				// built. An empty id gives null.
				String uriById = abstractProtocolUriExtension.getObjectShortSuffix(resource);
				if (!StringUtils.isEmpty(uriById)) {
					return SCHEME + definition.getUriPrefix() + uriById;
				}

			} else if (resource instanceof IElement && resource != ((IElement) resource).getNativeObject()) {

				//Si l'objet est un X<->Y -> getProtocolUri sur le natif.
				return getResourceUri(((IElement) resource).getNativeObject(), useNames);

			}

			//Si pas de resolver.
			return null;

		} catch (Exception e) {
			throw new FatalException(e);
		} finally {
			if (newContext) {
				releaseContext();
			}
		}
	}

	/**
	 * Recupere l'adresse d'un objet.
	 * 
	 * @param c
	 * @param id
	 * @return
	 */
	public static String getBaseDomainUri(Class<? extends BaseDomain> c, String id) {
		PrefixDefinition definition = getDefinitionByClass(c);
		if (definition != null) {
			// The id is appended as given, without escaping.
			return SCHEME + definition.getUriPrefix() + id;
		}
		return null;
	}

	/**
	 * Recupere le suffix "longue" affecté à un objet. (Via le resolver)
	 * 
	 * @param <T>
	 * @param definition
	 * @param o
	 * @param context
	 * @return
	 */
	private static <T, P> String getObjectLongSuffix(PrefixDefinition definition, T o, ExtensionContext context) {
		String suffix = null;

		//recupere l'uri
		if (context != null) {
			String uri = context.getCachedUri(o);
			if (uri != null) {
				//Si ancienne methode.
				if (!uri.startsWith(SCHEME_LABEL)) {
					return uri;
				}
				return uri.substring(definition.getUriPrefixWithScheme(true).length());
			}
		}

		suffix = definition.getExtension().getObjectLongSuffix(o);

		if (StringUtils.isEmpty(suffix)) {
			return null;
		}

		//Replace le /
		suffix = SLASH_REGEX_PATTERN.matcher(suffix).replaceAll("\\\\/");
		PrefixDefinition parentDefinition = definition.getParentDefinition();
		if (parentDefinition != null) {

			// The leading "/" is added whenever a parent definition exists. With a null parent
			// object the suffix stays "/name", which resolves with an empty parent path.
			suffix = "/" + suffix;

			Object parent = definition.getExtension().getParentObject(o);
			if (parent != null) {
				String parentSuffix = getObjectLongSuffix(parentDefinition, parent, context);
				if (parentSuffix == null) {
					// If any ancestor cannot be named, the object has no label suffix.
					return null;
				}
				suffix = parentSuffix + suffix;
			}
		}

		//Ajoute dans le cache.
		if (context != null) {
			String uri = definition.getUriPrefixWithScheme(true) + suffix;
			if (uri.equals(context.getUriToForce())) {
				//Conserve l'uri forcée.
				suffix = context.getForcedUri().substring(definition.getUriPrefixWithScheme(true).length());
			} else {
				context.addUriCache(definition.getUriPrefixWithScheme(true) + suffix, o);
			}
		}

		return suffix;
	}

	/**
	 * Permet de retrouver l'URI d'une liste d'objet. Les ids seront utilisés en tant qu'identifiant.
	 * 
	 * @param resources
	 * @return
	 */
	public static <T> Collection<String> getResourceUris(Collection<T> resources) {

		return getResourceUris(resources, false);
	}

	/**
	 * Permet de retrouver l'URI d'un objet.
	 * 
	 * @param resource
	 * @param useLabels
	 * @return
	 * @deprecated
	 */
	@Deprecated
	public static String getResourceUriOld(Object resource, boolean useLabels) {
		return getResourceUri(resource, useLabels);
	}

	/**
	 * Permet de retrouver l'URI d'un objet. Les ids seront utilisés en tant qu'identifiant.
	 * 
	 * @param <T>
	 * @param resource
	 * @return
	 */
	public static <T> String getResourceUri(T resource) {

		return getResourceUri(resource, false);
	}

	/**
	 * Permet de retrouver l'URI d'une liste d'objet.
	 * 
	 * @param resources
	 * @param useLabels
	 * @return
	 */
	public static <T> Collection<String> getResourceUris(Collection<T> resources, boolean useLabels) {
		Collection<String> ret = new ArrayList<String>();
		if (resources == null) {
			return ret;
		}
		for (T resource : resources) {
			// Unlike getProtocolUris, null URIs are kept as entries here, so the result has one
			// entry per resource.
			ret.add(getResourceUri(resource, useLabels));
		}
		return ret;
	}

	/**
	 * Permet de recuperer le label standard d'un objet.
	 * 
	 * @param resource
	 * @return
	 */
	public static <T> String getResourceLabel(T resource, String language) {
		try {

			//Recupere le resolver
			PrefixDefinition definition = getDefinition(resource);
			if (definition != null) {

				// Appelle le resolver.
				AbstractProtocolUriExtension<T, ?> abstractProtocolUriExtension = ObjectUtils.<AbstractProtocolUriExtension<T, ?>> cast(definition.getExtension());
				return abstractProtocolUriExtension.getObjectDisplayLabel(resource, language);
			}
			//S'il s'agit d'une "surcouche" du modele comportant un natif (X<->Y)
			else if (resource instanceof IElement && resource != ((IElement) resource).getNativeObject()) {

				//Si l'objet est un X<->Y -> label sur le natif.
				return getResourceLabel(((IElement) resource).getNativeObject(), language);
			}

			//Si pas de resolver.
			return null;

		} catch (Exception e) {
			throw new FatalException(e);
		}

	}

	/**
	 * Recupere le chemin d'affichage de l'objet
	 * 
	 * @param <T>
	 * @param resource
	 * @param language
	 * @return
	 */
	public static <T> String getDisplayPath(T resource, String language) {

		if (resource != null) {
			PrefixDefinition definition = getDefinition(resource);
			if (definition != null) {

				// Appelle le resolver.
				AbstractProtocolUriExtension<T, ?> abstractProtocolUriExtension = ObjectUtils.<AbstractProtocolUriExtension<T, ?>> cast(definition.getExtension());
				return abstractProtocolUriExtension.getObjectDisplayPath(resource, language);

			}
			//S'il s'agit d'une "surcouche" du modele comportant un natif (X<->Y)
			else if (resource instanceof IElement && resource != ((IElement) resource).getNativeObject()) {

				//Si l'objet est un X<->Y -> chemin sur le natif.
				return getDisplayPath(((IElement) resource).getNativeObject(), language);

			} else if (resource instanceof String) {
				return resource.toString();

			}

		}

		return null;
	}

	/**
	 * Permet de charger une liste d'objet à partir de leur URI.
	 * 
	 * @param uris
	 * @return
	 */
	public static List<?> getResources(Collection<String> uris) {
		List<Object> ret = new ArrayList<Object>();
		if (uris == null) {
			return ret;
		}
		for (String uri : uris) {
			// Unresolved URIs are dropped, so the result can be shorter than the input.
			Object resource = getResource(uri);
			if (resource != null) {
				ret.add(resource);
			}

		}
		return ret;
	}

	/**
	 * Permet de charger une liste d'objet à partir de leur URI. La liste du résultat est typée
	 * avec la classe passée en paramètre, sans verification.
	 * 
	 * @param uris
	 * @return
	 */
	public static <T> List<T> getResources(Collection<String> uris, Class<T> c) {
		return (List<T>) ProtocolURIHelper.getResources(uris);
	}

	/**
	 * Retourne une liste d'uri depuis une liste d'objets.
	 * 
	 * @param <T>
	 * @param resources
	 * @param useLabels
	 * @return
	 */
	public static <T> List<String> getProtocolUris(Collection<T> resources, boolean useLabels) {
		if (resources == null) {
			return null;
		}
		List<String> ret = new ArrayList<String>();
		for (T resource : resources) {
			String uri = getResourceUri(resource, useLabels);
			if (uri != null) {
				ret.add(uri);
			}
		}
		return ret;
	}

	/* ************************************* GESTION DES PROTOCOLES ************************************* */

	/**
	 * Si l'uri passée en long uri fait partie de la sous branche oldParent sur laquelle
	 * on a effectué un move, remplace le parent par le nouveau. (uripour : actor/otherGroup/children/newGroup, oldParent :
	 * actor/otherGroup)
	 * 
	 * @param uri
	 * @param oldParentUri
	 * @param newParentUri
	 * @return
	 */
	public static String replaceParentLongUri(String uri, String oldParentUri, String newParentUri) {

		//Si uri vide. Aucun traitement.
		if (StringUtils.isEmpty(uri)) {
			// oldParentUri must not be null. Both URIs must have a known definition, otherwise the
			// definition lookups below fail.
			return uri;
		}

		//Si égale à la source.
		if (oldParentUri.equals(uri)) {
			return newParentUri;
		}

		//Extrait les definitions
		PrefixDefinition parentDefinition = findDefinition(removeScheme(oldParentUri));
		PrefixDefinition definition = findDefinition(removeScheme(uri));

		if (definition.hasParentDefinitionRecursively(parentDefinition)) {

			//Extract suffix.
			String suffix = getSuffix(uri);
			String oldParentSuffix = getSuffix(oldParentUri);
			// The trailing "/" keeps parent "p1" from matching a sibling "p10". substring(length -
			// 1) keeps that slash in the result.
			if (!oldParentSuffix.endsWith("/")) {
				oldParentSuffix += "/";
			}

			//look for ancester.
			if (suffix.startsWith(oldParentSuffix)) {
				//New name.
				return uri.substring(0, getSuffixIndex(uri)) + getSuffix(newParentUri) + suffix.substring(oldParentSuffix.length() - 1);
			}
		}

		return uri;
	}

	/**
	 * Applique {@link #replaceParentLongUri(String, String, String)} sur l'uri escapée à la position index
	 * du suffixe de l'uri.
	 * 
	 * @return
	 */
	public static String replaceParentLongUriSplit(String uri, int index, String oldParentUri, String newParentUri) {
		// The suffix holds "|"-separated escaped URIs. index selects which one is rewritten.
		String[] subUris = splitEscapedUri(getSuffix(uri));
		if (subUris.length > index) {
			String newSubUri = ProtocolURIHelper.replaceParentLongUri(subUris[index], oldParentUri, newParentUri);
			if (!newSubUri.equals(subUris[index])) {
				// The escaped old sub-URI is replaced by the escaped new one in the full URI text.
				return StringUtils.replaceAll(uri, escapeResourceUri(subUris[index]), escapeResourceUri(newSubUri));
			}
		}
		return uri;
	}

	/**
	 * Recupre le suffix d'une uri protocolaire. Tout ce qui suit :\/\/xxx\/xxx\/
	 * 
	 * @param uri
	 * @return
	 */
	public static String getSuffix(String uri) {
		return uri.substring(getSuffixIndex(uri));
	}

	/**
	 * Determine la position du suffixe.
	 * 
	 * @param uri
	 * @return
	 */
	public static int getSuffixIndex(String uri) {
		int schemeIndex = uri.indexOf(PREFIX);
		int separatorIndex = uri.indexOf(SEPARATOR, schemeIndex + PREFIX.length());
		return uri.indexOf(SEPARATOR, separatorIndex + 1) + 1;
	}

	/**
	 * Determine la definition d'un objet. (Recherche la definition compatible, utilise une class si
	 * superclass du type réellement instancié.)
	 * 
	 * @param <T>
	 * @param resource
	 * @return
	 */
	public static <T> PrefixDefinition getDefinition(T resource) {
		if (resource != null) {
			//Chercher sur le class name
			return getDefinitionByClass(resource.getClass());
		}
		return null;
	}

	/**
	 * Determine la definition à partir d''une class.
	 * 
	 * @param <T>
	 * @param resourceClass
	 * @return
	 */
	public static <T> PrefixDefinition getDefinitionByClass(Class<T> resourceClass) {

		String className = resourceClass.getName();

		//verifie la precence dans le cache.
		PrefixDefinition def = definitionsByClassName.get(className);

		if (def != null) {
			return def;
		}

		PrefixDefinition ret = null;

		for (PrefixDefinition definition : definitions.values()) {

			AbstractProtocolUriExtension<?, ?> abstractProtocolUriExtension = definition.getExtension();

			// Si le resolver peut gerer l'objet.
			Class<?> type = ClassUtils.getType(abstractProtocolUriExtension.getClass());
			if (type.isAssignableFrom(resourceClass)) {

				if (ret == null) {
					ret = definition;
				}

				else if (ClassUtils.getType(ret.getExtension().getClass()).isAssignableFrom(type)) {
					ret = definition;
				}
			}
		}

		//Ajoute dans le cache.
		definitionsByClassName.put(className, ret);

		return ret;
	}

	/**
	 * Retourne la definition pour les deux preffix.
	 * 
	 * @param basePrefix
	 * @param prefix
	 * @return
	 */
	private static PrefixDefinition getDefinition(String basePrefix, String prefix) {
		// Builds the same key format as getUriPrefix().
		return definitions.get(basePrefix + "/" + prefix + "/"); //$NON-NLS-1$
	}

	/**
	 * Retourne les definitions.
	 * 
	 * @return
	 */
	public static Map<String, PrefixDefinition> getDefinitions() {
		// Returns the live map, not a copy.
		return definitions;
	}

	/**
	 * Supprime le scheme d'une uri protocolaire.
	 * 
	 * @param uri
	 * @return
	 */
	public static String removeScheme(String uri) {
		if (uri != null) {
			if (uri.startsWith(SCHEME)) {
				return uri.substring(SCHEME.length());
			} else if (uri.startsWith(SCHEME_LABEL)) {
				return uri.substring(SCHEME_LABEL.length());
			}
		}
		return null;
	}

	private static boolean isUseLabels(String uri) {
		if (uri != null) {
			if (uri.startsWith(SCHEME_LABEL)) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Remplace les separateurs d'uri par des caracteres protegés afin que l'uri puisse etre inclue
	 * dans une autre sans ambiguités de réinterpretation.<br/>
	 * rem : abcd/efg\hij --> abcd\2efg\1hij
	 * 
	 * @param resource
	 * @return
	 */
	public static <T> String escapeResourceUri(T resource) {
		return escapeResourceUri(getResourceUri(resource, true));
	}

	public static String escapeResourceUri(String resourceUri) {
		if (resourceUri == null) {
			return "";
		}
		// Backslashes are encoded first, so the backslashes introduced by the "\2", "\3" and "\4"
		// codes are not encoded again.
		return StringUtils.replaceAll(StringUtils.replaceAll(StringUtils.replaceAll(StringUtils.replaceAll(resourceUri, "\\", "\\1"), SEPARATOR,//$NON-NLS-1$ //$NON-NLS-2$
				"\\2"), "|", "\\3"), "'", "\\4");
	}

	/**
	 * Reconverti une uri inclue dans une autre en uri independante des caracteres protegés. {@link #escapeResourceUri(String)}
	 * 
	 * @param suffix
	 * @return
	 */
	public static String[] splitEscapedUri(String suffix) {
		if (suffix == null) {
			return new String[] {};
		}
		// Entries are separated by "|". escapeResourceUri encodes a pipe inside an entry as "\3",
		// so it does not split the entry.
		String[] ret = StringUtils.split(suffix, "\\|");
		for (int i = 0; i < ret.length; i++) {
			ret[i] = unescapeResourceUri(ret[i]);
		}
		return ret;
	}

	public static String unescapeResourceUri(String resourceUri) {
		// "\1" is decoded last. The original text "\2" is escaped as "\12", which holds no "\2",
		// so it decodes back to "\2". Decoding "\1" first would turn it into "/".
		return StringUtils.replaceAll(StringUtils.replaceAll(StringUtils.replaceAll(StringUtils.replaceAll(resourceUri, "\\4", "'"), "\\3", "|"), "\\2", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				SEPARATOR), "\\1", "\\");
	}

	public static ExtensionContext initializeContext() {
		return initializeContext(new ExtensionContext());
	}

	/**
	 * Initialise un context de resolution pour le thread courant.
	 */
	public static ExtensionContext initializeContext(ExtensionContext context) {
		// Replaces any context already set on this thread. Whoever sets it must call
		// releaseContext, or it stays bound to the thread.
		CONTEXT.set(context);
		return context;
	}

	public static ExtensionContext getContext() {
		return CONTEXT.get();
	}

	public static void releaseContext() {
		CONTEXT.remove();
	}

	/**
	 * Set l'objet dans une externalElement.
	 * 
	 * @param <T>
	 * @param object
	 * @param language
	 * @return
	 * @throws ModuleException
	 */
	public static <T> ExternalElement getExternalElement(T object, String language) throws ModuleException {

		ExternalElement externalElement = null;

		PrefixDefinition definition = getDefinition(object);
		if (definition != null) {

			AbstractProtocolUriExtension<T, ?> abstractProtocolUriExtension = ObjectUtils.<AbstractProtocolUriExtension<T, ?>> cast(definition.getExtension());

			String key = abstractProtocolUriExtension.getObjectShortSuffix(object);
			String label = abstractProtocolUriExtension.getObjectDisplayLabel(object, language);
			String type = definition.getUriPrefixWithScheme(false);

			externalElement = new ExternalElement(key, label, type);
		}

		return externalElement;
	}

	/**
	 * Recupere l'objet depuis une externalElement.
	 * 
	 * @param externalElement
	 * @return
	 */
	public static Object getElementFromExternalElement(ExternalElement externalElement) {

		if (externalElement != null) {
			String uri = externalElement.getType() + externalElement.getKey();
			return ProtocolURIHelper.getResource(uri);
		}

		return null;
	}

	/**
	 * Cette class definit le prefixe d'une uri protocolaire.<br/>
	 * Son parent est determiné par les attributs "parentType" et "parent". Si "parent" est vide,
	 * la definition n'a pas de parent.
	 */
	public static class PrefixDefinition {

		/** Le prefixe de base. */
		String basePrefix;
		/** Le prefixe associé à la definition. */
		String prefix;
		/** Le prefixe de base du parent */
		String parentType;
		/** Le prefixe du parent */
		String parent;
		/**
		 * Le type d'extension web associé.
		 */
		String webExtension;

		/**
		 * Indique que le context devrait etre utilisé sur cette ressource.
		 */
		boolean useContext = false;

		/** L'extension associé à la branche. */
		AbstractProtocolUriExtension<?, ?> extension;

		/**
		 * Constructeur.
		 */
		public PrefixDefinition(String basePrefix, String prefix, String parentType, String parent, String webExtension, boolean useContext) {
			super();
			this.basePrefix = basePrefix;
			this.prefix = prefix;
			this.parentType = parentType;
			this.parent = parent;
			this.webExtension = webExtension;
			this.useContext = useContext;
		}

		/**
		 * Determine la definition du parent.
		 * 
		 * @return
		 */
		public PrefixDefinition getParentDefinition() {
			if (StringUtils.isEmpty(parent)) {
				return null;
			}
			PrefixDefinition parentDefinition = ProtocolURIHelper.getDefinition(parentType, parent);
			if (parentDefinition == null) {
				// Thrown at lookup time, for example from isUseContextRecursively inside
				// getResource, when the named parent was never registered, such as when its
				// modules are inactive.
				throw new VDocException("Unknown parent for type '" + basePrefix + "/" + prefix + "' : " + parentType + "/" + parent);
			}
			return parentDefinition;
		}

		/**
		 * Determine si le parametre est dans la hierachie des parents.
		 * 
		 * @param parentEntry
		 * @return
		 */
		public boolean hasParentDefinitionRecursively(PrefixDefinition parentEntry) {
			PrefixDefinition directParent = getParentDefinition();
			if (directParent == null) {
				return false;
			}
			// Definitions are compared by their "base/prefix/" key.
			if (directParent.getUriPrefix().equals(parentEntry.getUriPrefix())) {
				return true;
			}
			return directParent.hasParentDefinitionRecursively(parentEntry);
		}

		/**
		 * Indique recursivement si le context devrait etre utilisé.
		 * 
		 * @return
		 */
		public boolean isUseContextRecursively() {
			// A definition needs a context if it, or any ancestor, sets useContext.
			if (isUseContext()) {
				return true;
			}
			PrefixDefinition parent = getParentDefinition();
			if (parent != null) {
				return parent.isUseContextRecursively();
			}
			return false;
		}

		/**
		 * Retourne le prefixe de cette URI.
		 * 
		 * @return
		 */
		public String getUriPrefix() {
			return basePrefix + "/" + prefix + "/";
		}

		/**
		 * Retourne le prefixe de cette URI avec le schéma.
		 * 
		 * @return
		 */
		public String getUriPrefixWithScheme(boolean useLabel) {
			return (useLabel ? SCHEME_LABEL : SCHEME) + basePrefix + "/" + prefix + "/";
		}

		/**
		 * @return the basePrefix
		 */
		public String getBasePrefix() {
			return basePrefix;
		}

		/**
		 * @param basePrefix
		 *            the basePrefix to set
		 */
		public void setBasePrefix(String basePrefix) {
			this.basePrefix = basePrefix;
		}

		/**
		 * @return the prefix
		 */
		public String getPrefix() {
			return prefix;
		}

		/**
		 * @param prefix
		 *            the prefix to set
		 */
		public void setPrefix(String prefix) {
			this.prefix = prefix;
		}

		/**
		 * @return the parentType
		 */
		public String getParentType() {
			return parentType;
		}

		/**
		 * @param parentType
		 *            the parentType to set
		 */
		public void setParentType(String parentType) {
			this.parentType = parentType;
		}

		/**
		 * @return the parent
		 */
		public String getParent() {
			return parent;
		}

		/**
		 * @param parent
		 *            the parent to set
		 */
		public void setParent(String parent) {
			this.parent = parent;
		}

		/**
		 * @return the useContext
		 */
		public boolean isUseContext() {
			return useContext;
		}

		/**
		 * @param useContext
		 *            the useContext to set
		 */
		public void setUseContext(boolean useContext) {
			this.useContext = useContext;
		}

		/**
		 * @return the webExtension
		 */
		public String getWebExtension() {
			return webExtension;
		}

		/**
		 * @param webExtension
		 *            the webExtension to set
		 */
		public void setWebExtension(String webExtension) {
			this.webExtension = webExtension;
		}

		/**
		 * @return the extension
		 */
		public AbstractProtocolUriExtension<?, ?> getExtension() {
			return extension;
		}

		/**
		 * @param extension
		 *            the extension to set
		 */
		public void setExtension(AbstractProtocolUriExtension<?, ?> extension) {
			this.extension = extension;
		}

	}

}
