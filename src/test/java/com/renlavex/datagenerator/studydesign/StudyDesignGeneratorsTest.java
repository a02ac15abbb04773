package com.renlavex.datagenerator.studydesign;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renlavex.standin.PluginContexts;
import com.renlavex.standin.PluginRun;
import com.renlavex.standin.StandinSystem;

import org.junit.jupiter.api.Test;

class StudyDesignGeneratorsTest {

    @Test
    void generatorRunsPastTheRefusal() throws Throwable {
        StandinSystem system = PluginRun.load("src/test/resources/plugins/system.json");
        PluginContexts run = new PluginContexts(system, "admin", "[]", 200L);
        DemoStudyDesignDataGenerator generator = new DemoStudyDesignDataGenerator();
        generator.setExemplarContext(run.context);
        try {
            generator.runPlugin(run.formToolbar());
        } finally {
            System.out.println(run.output());
            java.nio.file.Files.writeString(java.nio.file.Path.of("/tmp/w15-gen.json"), system.dump());
        }
    }
}
