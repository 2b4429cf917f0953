// Stand-in for a library's component builder: each setter returns the builder.
package unnamed;

import java.util.List;

public interface ConfigBuilder {
    ConfigBuilder withRequest(RequestInfo request);

    ConfigBuilder withDefaults();

    ConfigBuilder toSelf();

    ConfigBuilder setSource(TypeRef source);

    ConfigBuilder requireNonZero(int value);

    ConfigBuilder withParams(ParamSet params);

    ConfigBuilder withHeaders(List headers);

    ConfigBuilder withOptions(OptionSet options);

    ConfigBuilder withConfig(ConfigEntry config);

    ConfigBuilder withSettings(SettingSet settings);

    ConfigBuilder asBuilder();

    ConfigBuilder getDefault();

    ConfigBuilder getReadOnly();

    ConfigBuilder attach(OwnerRef owner);

    ConfigBuilder getSelf();

    ConfigBuilder getEmpty();
}
