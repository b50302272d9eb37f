library ieee;
use ieee.std_logic_1164.all;

-- A filter with a mask
entity filter is
   generic (
      TAPS : natural := 4;
      MASK : std_logic_vector(3 downto 0) := "0101"
   );
   port (
      clk, rst : in std_logic;
      data : out std_logic_vector(TAPS-1 downto 0)
   );
end filter;
