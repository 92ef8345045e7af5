/*
 * Holds the data describing one application entry: text fields such as id, name, description,
 * category and icon, two URI strings, several boolean flags, several Integer codes and an
 * ApplicationSettings object. Each method is a plain getter or setter over one field, with no
 * validation, conversion or cross-field logic, so every value comes back exactly as it was set. No
 * constructor is declared, so a new instance starts from Java defaults and is filled in only
 * through the setters.
 */
package pl.dorvovio.matrix.model.account.workspace;

public class Application {
	private boolean allowedToLaunch;
	private String category;
	private boolean compileable;
	private String description;
	private String icon;
	private String id;
	private String name;
	/**
	 * launchUri and launcherUri are two separate fields, each with its own getter and setter;
	 * nothing in this class derives one from the other.
	 */
	private String launchUri;
	private String launcherUri;
	private boolean cached;
	/**
	 * The getter returns this same reference rather than a copy, so changes a caller makes to the
	 * returned ApplicationSettings are seen through this Application too.
	 */
	private ApplicationSettings applicationSettings;
	
    /**
     * The boolean flags here and above default to false until set, so an unset flag cannot be told
     * apart from one explicitly set to false.
     */
    private boolean favorite;
    /**
     * order, size, ownership, supportedAuthorizationMethods and applicationSource are boxed
     * Integers, so each is null until its setter runs, and unboxing one into an int before then
     * throws NullPointerException.
     */
    private Integer order;
    private Integer size;
    private Integer ownership;
    private boolean enterpriseFavorite;
    private boolean enterpriseHidden;
    private Integer supportedAuthorizationMethods;
    private Integer applicationSource;

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public Integer getOwnership() {
        return ownership;
    }

    public void setOwnership(Integer ownership) {
        this.ownership = ownership;
    }

    public boolean isEnterpriseFavorite() {
        return enterpriseFavorite;
    }

    public void setEnterpriseFavorite(boolean enterpriseFavorite) {
        this.enterpriseFavorite = enterpriseFavorite;
    }

    public boolean isEnterpriseHidden() {
        return enterpriseHidden;
    }

    public void setEnterpriseHidden(boolean enterpriseHidden) {
        this.enterpriseHidden = enterpriseHidden;
    }

    public Integer getSupportedAuthorizationMethods() {
        return supportedAuthorizationMethods;
    }

    public void setSupportedAuthorizationMethods(Integer supportedAuthorizationMethods) {
        this.supportedAuthorizationMethods = supportedAuthorizationMethods;
    }

    public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public boolean isCompileable() {
		return compileable;
	}

	public void setCompileable(boolean compileable) {
		this.compileable = compileable;
	}

	public boolean isCached() {
		return cached;
	}

	public void setCached(boolean cached) {
		this.cached = cached;
	}

	public ApplicationSettings getApplicationSettings() {
		return applicationSettings;
	}

	public void setApplicationSettings(ApplicationSettings applicationSettings) {
		this.applicationSettings = applicationSettings;
	}

	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getIcon() {
		return icon;
	}
	
	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getLaunchUri() {
		return launchUri;
	}

	public void setLaunchUri(String launchUri) {
		this.launchUri = launchUri;
	}

	public String getLauncherUri() {
		return launcherUri;
	}

	public void setLauncherUri(String launcherUri) {
		this.launcherUri = launcherUri;
	}

	public boolean isAllowedToLaunch() {
		return allowedToLaunch;
	}

    public void setAllowedToLaunch(boolean allowedToLaunch) {
        this.allowedToLaunch = allowedToLaunch;
    }

    public Integer getApplicationSource() {
        return applicationSource;
    }

    public void setApplicationSource(Integer applicationSource) {
        this.applicationSource = applicationSource;
    }


}
