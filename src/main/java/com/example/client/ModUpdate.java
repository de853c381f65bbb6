package com.example.client;

/**
 * One installed mod and what the last update check found for it. The check writes its result off
 * the client thread while the screen reads it, so those fields are volatile and the status is
 * written last.
 */
public final class ModUpdate {

    public enum Status {
        CHECKING,
        UP_TO_DATE,
        OUTDATED,
        UNKNOWN,
        ERROR
    }

    public enum Provider {
        MODRINTH,
        CURSEFORGE,
        GITHUB
    }

    private final String id;
    private final String name;
    private final String installedVersion;
    private final String modrinthUrl;
    private final String curseForgeUrl;
    private final String githubUrl;
    private final String githubRepository;

    private volatile Status status = Status.CHECKING;
    private volatile Provider provider;
    private volatile String projectId;
    private volatile String latestVersion;
    private volatile String latestChannel;
    private volatile String changelog;
    private volatile String providerUrl;
    private volatile boolean sameVersionDifferentFile;

    /**
     * The four links come from the links file and may be null.
     */
    public ModUpdate(
            String id,
            String name,
            String installedVersion,
            String modrinthUrl,
            String curseForgeUrl,
            String githubUrl,
            String githubRepository
    ) {
        this.id = id;
        this.name = name;
        this.installedVersion = installedVersion;
        this.modrinthUrl = modrinthUrl;
        this.curseForgeUrl = curseForgeUrl;
        this.githubUrl = githubUrl;
        this.githubRepository = githubRepository;
    }

    /**
     * Records the newest version that the provider has. The mod is up to date when that version
     * holds the installed file; otherwise it is outdated, with a new file of the same version when
     * the version numbers are equal.
     */
    void setLatest(
            Provider provider,
            String projectId,
            String latestVersion,
            String latestChannel,
            String changelog,
            String providerUrl,
            boolean holdsInstalledFile
    ) {
        this.provider = provider;
        this.projectId = projectId;
        this.latestVersion = latestVersion;
        this.latestChannel = latestChannel;
        this.changelog = changelog;
        this.providerUrl = providerUrl;
        this.sameVersionDifferentFile = !holdsInstalledFile && installedVersion.equals(latestVersion);
        this.status = holdsInstalledFile ? Status.UP_TO_DATE : Status.OUTDATED;
    }

    void setStatus(Status status) {
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getInstalledVersion() {
        return installedVersion;
    }

    public String getModrinthUrl() {
        return modrinthUrl;
    }

    public String getCurseForgeUrl() {
        return curseForgeUrl;
    }

    public String getGithubUrl() {
        return githubUrl;
    }

    public String getGithubRepository() {
        return githubRepository;
    }

    public Status getStatus() {
        return status;
    }

    public Provider getProvider() {
        return provider;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public String getLatestChannel() {
        return latestChannel;
    }

    public String getChangelog() {
        return changelog;
    }

    public String getProviderUrl() {
        return providerUrl;
    }

    public boolean isSameVersionDifferentFile() {
        return sameVersionDifferentFile;
    }
}
